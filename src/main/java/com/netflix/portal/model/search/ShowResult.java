/*
 * A TV show result built on MovieResult, adding a season count and display year; its full
 * constructor replaces the type set by the parent constructor with TV.
 */
package com.netflix.portal.model.search;

public class ShowResult extends MovieResult {

    private int numberOfSeasons;
    private String displayYear;

    public ShowResult() {
        super();
    }

    public ShowResult(int id, String name) {

        super(id, name);
        setDataType(ResultType.TV);
    }

    public int getNumberOfSeasons() {
        return numberOfSeasons;
    }

    public void setNumberOfSeasons(int numberOfSeasons) {
        this.numberOfSeasons = numberOfSeasons;
    }

    public String getDisplayYear() {
        return displayYear;
    }

    public void setDisplayYear(String displayYear) {
        this.displayYear = displayYear;
    }

}
