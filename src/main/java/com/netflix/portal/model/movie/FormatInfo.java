/*
 * Describes one disc format of a title: its Format code, a from timestamp with two preformatted
 * date strings, and lists of screen formats, subtitles and language/sound tracks. It also holds a
 * closed-caption flag and mpaa text. NON_NULL leaves unset object fields out of JSON. The list
 * getters return an empty list in place of null, so callers can iterate without null checks.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FormatInfo {

    /**
     * UNKNOWN is Jackson's fallback for unrecognised codes.
     */
    public enum Format {
        DD,
        BR,
        ED,
        HD,
        @JsonEnumDefaultValue
        UNKNOWN
    }

    private Format type;
    /**
     * Boxed so it is null until set, though the constructors and setFrom only take a primitive
     * long.
     */
    private Long from;
    private String formattedFromDate;
    private String shortFormattedFromDate;
    private List<String> screenFormats;
    private List<String> subtitles;
    /**
     * A primitive, so it is never null and NON_NULL never omits it.
     */
    private boolean isClosedCaptioned;
    private List<String> languageAndSounds;
    private String mpaa;

    public FormatInfo() {
    }

    public FormatInfo(Format type, long from) {
        this.type = type;
        this.from = from;
    }

    public FormatInfo(String type, long from) {
        // valueOf needs the exact constant name, e.g. "BR"; "br" throws IllegalArgumentException,
        // and null throws NullPointerException.
        this.type = Format.valueOf(type);
        this.from = from;
    }

    public Format getType() {
        return type;
    }

    public void setType(Format type) {
        this.type = type;
    }

    public Long getFrom() {
        return from;
    }

    public String getFormattedFromDate() {
        return formattedFromDate;
    }

    public String getShortFormattedFromDate() {
        return shortFormattedFromDate;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setFormattedFromDate(String formattedFromDate) {
        this.formattedFromDate = formattedFromDate;
    }

    public void setShortFormattedFromDate(String shortFormattedFromDate) {
        this.shortFormattedFromDate = shortFormattedFromDate;
    }

    public List<String> getScreenFormats() {
        // A set list is returned itself, so changes through it alter this object; the empty
        // fallback is immutable.
        return screenFormats == null ? Collections.emptyList() : screenFormats;
    }

    public void setScreenFormats(List<String> screenFormats) {
        this.screenFormats = screenFormats;
    }

    public List<String> getSubtitles() {
        return subtitles == null ? Collections.emptyList() : subtitles;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }

    public boolean isClosedCaptioned() {
        return isClosedCaptioned;
    }

    public void setClosedCaptioned(boolean closedCaptioned) {
        isClosedCaptioned = closedCaptioned;
    }

    public List<String> getLanguageAndSounds() {
        return languageAndSounds == null ? Collections.emptyList() : languageAndSounds;
    }

    public void setLanguageAndSounds(List<String> languageAndSounds) {
        this.languageAndSounds = languageAndSounds;
    }

    public String getMpaa() {
        return mpaa;
    }

    public void setMpaa(String mpaa) {
        this.mpaa = mpaa;
    }

}
