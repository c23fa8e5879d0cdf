/*
 * Holds the row shown when a search returns nothing, and sets its message once in the constructor.
 * The message is chosen from the position argument, numbered 0 to 5 like the search screen's tabs:
 * all, movies, TV, people, genres, collections.
 */
package com.elmenix.kryten.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;

public class SearchNoResultHolder extends RecyclerView.ViewHolder {


    private TextView warnMessage;

    public SearchNoResultHolder(@NonNull View itemView, Context context, int position) {
        super(itemView);
        warnMessage = itemView.findViewById(R.id.search_no_result);
        // Any position outside 0 to 5 leaves the text that the layout defines.
        switch (position) {
            case 0:
                warnMessage.setText("Your search did not match any results");
                break;
            case 1:
                warnMessage.setText("Your search did not match any movies");
                break;
            case 2:
                warnMessage.setText("Your search did not match any TV shows");
                break;
            case 3:
                warnMessage.setText("Your search did not match any people");
                break;
            case 4:
                warnMessage.setText("Your search did not match any genres");
                break;
            case 5:
                warnMessage.setText("Your search did not match any collections");
                break;
        }
    }
}
