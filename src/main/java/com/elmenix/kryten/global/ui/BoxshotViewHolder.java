/*
 * Holds one boxshot image cell. bindBoxshot records the Boxshot and loads its thumbnail into the
 * image view, and a click opens the title detail screen for whichever Boxshot is currently bound.
 */
package com.elmenix.kryten.global.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;

public class BoxshotViewHolder extends RecyclerView.ViewHolder {

    protected static String TAG = "BoxshotViewHolder";
    protected Boxshot boxshot;

    private ImageView boxshotImageView;

    BoxshotViewHolder(View view) {
        super(view);
        boxshotImageView = view.findViewById(R.id.boxshot_image_view);
        // The listener reads the boxshot field at click time, so it needs bindBoxshot to have run
        // and follows the holder through recycling.
        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                Log.d(TAG, "Tapped a boxshot! movieId=" + boxshot.getMovieId());
                Kryten.redirectToTitleDetailActivity(view.getContext(), boxshot.getMovie(), false, false);
            }
        });
    }

    public void bindBoxshot(Boxshot boxshot) {
        this.boxshot = boxshot;

        Images.loadBoxshotThumbnailImage(
                boxshotImageView.getContext(), boxshot.getMovie(), Images.largestBoxartForThumbnail, boxshotImageView, true);
    }
}
