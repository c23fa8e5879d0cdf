/*
 * A Boxshot that also carries a collection name, a display title and a list count. The key-art
 * grid adapter passes these into each view holder for display and for the collection screen it
 * opens; getTitle returns the collection title, not the movie's name.
 */
package com.elmenix.kryten.global.ui;

import com.netflix.portal.model.movie.MovieBase;

public class KeyartWithTitle extends Boxshot {
    private String collectionName;
    private String collectionTitle;
    private int listsCount;

    public KeyartWithTitle(MovieBase movie, String collectionName, String collectionTitle, int listsCount) {
        super(movie);
        this.collectionName = collectionName;
        this.collectionTitle = collectionTitle;
        this.listsCount = listsCount;

    }

    public String getTitle() {
        return collectionTitle;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public int getListsCount() {
        return listsCount;
    }
}
