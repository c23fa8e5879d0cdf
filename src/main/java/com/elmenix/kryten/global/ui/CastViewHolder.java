/*
 * Displays one person in a cast row: a photo loaded by person id, the name and a director label. A
 * click opens that person's role screen.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.model.movie.MovieBase;

public class CastViewHolder extends RecyclerView.ViewHolder {

    protected static String TAG = "CastViewHolder";

    private MovieBase castMember;
    private ImageView castImageView;
    private TextView castName;
    private TextView castDescriptor;
    /**
     * Taken from the item view at construction and used to look up the director label string.
     */
    private Context context;

    CastViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        castImageView = view.findViewById(R.id.cast_member_image_view);
        castName = view.findViewById(R.id.cast_member_name);
        castDescriptor = view.findViewById(R.id.cast_member_descriptor);
        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // castMember is read at click time, so the click follows whatever bindCastMember
                // last set.
                Log.d(TAG, "Tapped a cast member! personId=" + castMember.getId() + "; name=" + castMember.getName());
                Kryten.redirectToRoleActivity(view.getContext(), castMember);
            }
        });
    }

    public void bindCastMember(MovieBase castMember, boolean isDirector) {
        this.castMember = castMember;
        Images.loadPersonBoxshotImage(castImageView.getContext(), String.valueOf(castMember.getId()), castImageView, false);
        castName.setText(castMember.getName());
        // Non-directors get an empty string, so a recycled holder that last showed a director
        // doesn't keep the label.
        castDescriptor.setText(isDirector ? context.getString(R.string.label_cast_director) : "");
    }
}
