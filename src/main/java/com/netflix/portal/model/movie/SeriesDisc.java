package com.netflix.portal.model.movie;

/**
 * A disc of a series fetched on its own (type SERIESDISC).
 */
public class SeriesDisc extends Disc {
}
