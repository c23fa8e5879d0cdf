/*
 * Holds one key-art grid cell. bindKeyart stores the boxshot and collection fields, sets the title
 * text and loads the thumbnail, and the click listener set in the constructor later reads those
 * stored fields to open the collection screen. The holder must be bound before it is clicked,
 * because the listener dereferences boxshot.
 */
package com.elmenix.kryten.global.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;

public class KeyartWithTitleViewHolder extends RecyclerView.ViewHolder {
    protected static String TAG = "KeyartWithTitleViewHolder";

    ImageView keyartImageView;
    TextView titleTextView;
    protected Boxshot boxshot;

    /**
     * Rewritten on every bind and read by the click listener, so a reused holder opens whichever
     * collection was bound to it last.
     */
    private int listsCount;
    private String collectionName;
    private String collectionTitle;

    KeyartWithTitleViewHolder(View itemView) {
        super(itemView);
        keyartImageView = itemView.findViewById(R.id.keyart_image_view);
        titleTextView = itemView.findViewById(R.id.collection_title);

        itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Log.d(TAG, "Tapped a keyart image! movieId=" + boxshot.getMovieId());
                Kryten.redirectToCollectionActivity(v.getContext(), collectionTitle, collectionName, listsCount, false);
            }
        });
    }

    public void bindKeyart(final Boxshot boxshot, String collectionName, String collectionTitle, int listsCount) {
        this.boxshot = boxshot;
        this.collectionName = collectionName;
        this.collectionTitle = collectionTitle;
        titleTextView.setText(this.collectionTitle);

        this.listsCount = listsCount;

        // When the boxshot has no movie, a null movie id is passed and boxshot.getMovieId is not
        // called.
        Images.loadArtworkThumbnailImage(
                keyartImageView.getContext(),
                (boxshot.getMovie() == null ? null : boxshot.getMovieId()), // Movie might be null, so have to check
                Images.largestBoxartForThumbnail,
                keyartImageView, true);


        Log.d("KeyartWithTitleView", " height=" + titleTextView.getLayoutParams().height + " height=" + titleTextView.getHeight());
    }
}
