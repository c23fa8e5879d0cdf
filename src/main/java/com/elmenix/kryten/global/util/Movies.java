/*
 * Helpers that turn a title's list of FormatInfo entries into display text and availability
 * decisions, plus a few title lookups. Availability starts in getAvailableFromDate, which treats
 * the ED type as available at this instant and any other type as available from its getFrom
 * millisecond time. isDateOnOrBefore then compares that instant against now plus a number of days
 * on a UTC calendar. The day thresholds below decide whether a date is shown in full, by month, or
 * not at all, and getAvailability and getAvailabilityDisplayString build on those checks.
 * filterFormats changes the list it is given and reads the shared customer instance and the
 * streaming switch held in Kryten.
 */
package com.elmenix.kryten.global.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.elmenix.kryten.titles.ShowDetailActivity;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Movies {

    private static final String TAG = "util.Movies";

    /**
     * Day windows measured from now: a release within 28 days shows its full date, one more than
     * 28 but at most 56 days away shows month and year, and one more than 132 days away counts as
     * unknown.
     */
    private static final int MIN_DAYS_AVAILABLE_IN_FUTURE_TO_SHOW_FULL_DATE = 28;
    private static final int MIN_DAYS_AVAILABLE_IN_FUTURE_TO_PARTIAL_DATE = 56;
    private static final int MAX_DAYS_TO_AVAILABILITY_TO_SHOW_ANY_DATE = 132;

    /*******************
     *     MOVIES
     ******************/

    public static String getWebUrlForMovie (Context context, Movie movie) {
        // Builds the address from the base URL resource, the name with each run of characters that
        // are not letters or digits collapsed to one hyphen, and the id; for example "Up: Deluxe
        // Edition" becomes "Up-Deluxe-Edition".
        String webUrl = context.getString(R.string.webBaseUrl) + "/Movie/";
        webUrl += movie.getName().replaceAll("[^a-zA-Z\\d]+", "-") + "/" + movie.getId();
        webUrl += "?src=Android";
        return webUrl;
    }

    /**
     * Edits the given list in place and returns that same list, or null for a null list: ED
     * entries are removed when streaming is switched off, and the order may be reversed to put BR
     * first for customers who list it.
     */
    public static List<FormatInfo> filterFormats(List<FormatInfo> formats) {
        if (formats == null) {
            return null;
        }

        // Set when any ED entry is seen, even if that entry is then removed, so a removed ED entry
        // still blocks the reordering below.
        boolean streamingAvailable = false;

        // An explicit iterator is used because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<FormatInfo> iterator = formats.iterator();
        while (iterator.hasNext()) {
            FormatInfo formatInfo = iterator.next();
            if (formatInfo.getType() == FormatInfo.Format.ED) {
                streamingAvailable = true;
                if (!Kryten.isStreamingEnabled()) {
                    iterator.remove();
                }

            }
        }

        CustomerInfo customer = KrytenCustomer.getInstance().getCustomerInfo();

        if (customer != null) {
            String preferredMedia = customer.getPreferedMediaList();
            List<String> preferredMediaFormats = new ArrayList<>(Arrays.asList(preferredMedia.split(",")));

            // Reversal needs all of these: no ED entry, at least two formats, at least two
            // preferred media with BR among them, and DD first. For example [DD, BR] becomes [BR,
            // DD]; with three or more entries the whole list is reversed, not just the first two
            // swapped.
            if (!streamingAvailable && formats.size() > 1 && preferredMediaFormats.size() > 1) {
                if (preferredMediaFormats.contains(FormatInfo.Format.BR.toString())) {
                    if (formats.get(0).getType() == FormatInfo.Format.DD) {
                        Collections.reverse(formats);
                    }
                }
            }
        }

        return formats;
    }

    /**
     * Names only the formats available now, in list order. Three names give a fixed sentence, two
     * are joined as in "Blu-ray and DVD", and one gets " only" appended as in "DVD only". No
     * names, or more than three, give null.
     */
    public static String getFormatsString(List<FormatInfo> formats) {
        if (formats == null || formats.size() == 0) {
            return null;
        }

        List<String> availableFormats = new ArrayList<>();

        for (FormatInfo formatInfo : formats) {
            if (isAvailableNow(formatInfo)) {
                String formatName = getFormatTypeName(formatInfo);
                if (formatName != null) {
                    availableFormats.add(formatName);
                }
            }
        }

        String formatsString = null;

        if (availableFormats.size() == 3) {
            formatsString = "Blu-ray, DVD, and Streaming";
        }
        else if (availableFormats.size() == 2) {
            String join = TextUtils.join(" and ", availableFormats);
            formatsString = join;
        }
        else if(availableFormats.size() == 1) {
            formatsString = availableFormats.get(0) + " only";
        }

        return formatsString;
    }

    /**
     * Maps BR, DD and ED to their display names; any other type gives null, which getFormatsString
     * skips.
     */
    public static String getFormatTypeName (FormatInfo formatInfo) {
        if (formatInfo.getType() == FormatInfo.Format.BR) {
            return "Blu-ray";
        }
        else if (formatInfo.getType() == FormatInfo.Format.DD) {
            return "DVD";
        }
        else if (formatInfo.getType() == FormatInfo.Format.ED) {
            return "Streaming";
        }
        return null;
    }


    /**
     * Returns the comma-separated labels of features present on any of the formats, or a fixed
     * message when the title is streaming only.
     */
    public static String getFormatFeaturesString(List<FormatInfo> formats) {
        if (isOnlyAvailableOnStreaming(formats)) {
            return "Watch now or Save to receive it on disc later";
        }

        List<String> featuresList = new ArrayList<>();

        boolean hasSubtitles = false;
        boolean hasScreenFormat = false;
        boolean hasAudio = false;

        for (FormatInfo format : formats) {
            List<String> languageAndSounds = format.getLanguageAndSounds();
            List<String> screenFormats = format.getScreenFormats();
            List<String> subtitles = format.getSubtitles();

            if (languageAndSounds != null && languageAndSounds.size() > 0) {
                hasAudio = true;
            }
            if (screenFormats != null && screenFormats.size() > 0) {
                hasScreenFormat = true;
            }
            if (subtitles != null && subtitles.size() > 0) {
                hasSubtitles = true;
            }
        }

        // Labels go in a fixed order and CC is always added; for example, a single format whose
        // only non-empty list is subtitles yields "Subtitles, CC".
        if (hasSubtitles) {
            featuresList.add("Subtitles");
        }
        if (hasScreenFormat) {
            featuresList.add("Screen format");
        }

        featuresList.add("CC");

        if (hasAudio) {
            featuresList.add("Audio");
        }

        // A list holding CC alone means no format had subtitles, screen formats or audio, so null
        // is returned instead.
        if (featuresList.size() < 2) {
            return null;
        }

        String join = TextUtils.join(", ", featuresList);

        return join;
    }

    /**
     * Builds label-to-value pairs for one disc format, and ED gives an empty map. Because this is
     * a HashMap, iteration does not follow the order in which entries are put.
     */
    public static Map<String, String> getFormatFeatures(FormatInfo format) {
        Map<String, String> featuresMap = new HashMap<>();
        if (format.getType().equals(FormatInfo.Format.ED)) {
            return featuresMap;
        }

        List<String> languageAndSounds = format.getLanguageAndSounds();
        List<String> screenFormats = format.getScreenFormats();
        List<String> subtitles = format.getSubtitles();

        if (subtitles != null && subtitles.size() > 0) {
            featuresMap.put("Subtitles", TextUtils.join(", ", subtitles));
        }
        if (screenFormats != null && screenFormats.size() > 0) {
            featuresMap.put("Screen format", TextUtils.join(", ", screenFormats));
        }

        // Closed captioning is always present for disc formats, as "Yes" or "No"; the other
        // entries appear only when their list is non-empty.
        featuresMap.put("Closed captioning", format.isClosedCaptioned() ? "Yes" : "No");

        if (languageAndSounds != null && languageAndSounds.size() > 0) {
            featuresMap.put("Audio", TextUtils.join(", ", languageAndSounds));
        }

        return featuresMap;
    }

    public static String getLengthString(int runtimeInMinutes) {
        // runtimeInMinutes / 60 is integer division done before Math.round, so hours are
        // truncated: 95 gives "1h 35m", 120 gives "2h", and 45 gives "0h 45m".
        int hours = (int) Math.round(runtimeInMinutes / 60);
        int mins = runtimeInMinutes % 60;

        String text = hours + "h";
        if (mins > 0) {
            text += " " + mins + "m";
        }
        return text;
    }

    public static String getYoutubeVideoIdFromTrailerUrl (String url) {
        // Everything after "v=" is returned, so "watch?v=abc&t=10" gives "abc&t=10". The result is
        // null when "v=" is absent, ends the string, or occurs more than once.
        String[] split = url.split("v=");
        String youtubeId = null;
        if (split.length == 2) {
            youtubeId = split[1];
        }
        return youtubeId;
    }

    /**
     * How one format's release date is presented, as chosen by getAvailability.
     */
    public enum FormatAvailability {
        AVAILABLE_NOW,
        AVAILABLE_FUTURE,
        UNKNOWN
    }

    /**
     * Classifies each format, and the LinkedHashMap keeps the input order. The checks run in
     * priority order: a date more than 132 days out is UNKNOWN before the now and future tests are
     * tried, and an ED entry lands in AVAILABLE_NOW. A format that matches none of the three
     * checks gets no entry.
     */
    public static LinkedHashMap<FormatInfo, FormatAvailability> getAvailability(List<FormatInfo> formats) {
        LinkedHashMap<FormatInfo, FormatAvailability> formatAvailabilityMap = new LinkedHashMap<>();

        for (FormatInfo format : formats) {
            FormatInfo.Format formatType = format.getType();

            // Logging only; each of these lines calls the checks again, and each call reads the
            // clock on its own.
            Log.d(TAG, formatType + " -- Available from: " + getAvailableFromDate(format));
            Log.d(TAG, formatType + " -- Avail now? " + isAvailableNow(format));
            Log.d(TAG, formatType + " -- Future date? " + isAvailableInTheFuture(format));
            Log.d(TAG, formatType + " -- Unknown date? " + isUnknownAvailability(format));
            Log.d(TAG, formatType + " -- Should show full date? " + shouldDisplayFullAvailabilityDate(format));
            Log.d(TAG, formatType + " -- Should show partial date? " + shouldDisplayPartialAvailabilityDate(format));
            Log.d(TAG, "...");

            if (isUnknownAvailability(format)) {
                formatAvailabilityMap.put(format, FormatAvailability.UNKNOWN);
            }
            else if (isAvailableNow(format)) {
                formatAvailabilityMap.put(format, FormatAvailability.AVAILABLE_NOW);
            }
            else if (isAvailableInTheFuture(format)) {
                formatAvailabilityMap.put(format, FormatAvailability.AVAILABLE_FUTURE);
            }
        }

        Log.d(TAG, formatAvailabilityMap.toString());

        return formatAvailabilityMap;
    }

    public static boolean isUnknownAvailability(FormatInfo format) {
        // True when the available date is later than now plus 132 days. The pass through
        // getDateCalendar and getCalendarDate keeps the same millisecond instant. An ED entry is
        // dated just before the check, so it is never unknown.
        return !isDateOnOrBefore(getCalendarDate(getDateCalendar(getAvailableFromDate(format))), MAX_DAYS_TO_AVAILABILITY_TO_SHOW_ANY_DATE);
    }

    /**
     * True for an empty list. ED entries always pass, and a single disc format not yet available
     * makes the result false.
     */
    public static boolean isAvailableNowForAllFormats(List<FormatInfo> formats) {
        for (FormatInfo formatInfo : formats) {
            if (!isAvailableNow(formatInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some non-ED format has a date at or before the current instant.
     */
    public static boolean isAvailableNowOnADiscFormat(List<FormatInfo> formats) {
        for (FormatInfo formatInfo : formats) {
            if (!formatInfo.getType().equals(FormatInfo.Format.ED) && isAvailableNow(formatInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some non-ED format is dated at most 132 days from now, past dates included.
     */
    public static boolean isAvailableNowOrSoonOnADiscFormat(List<FormatInfo> formats) {
        for (FormatInfo formatInfo : formats) {
            if (!formatInfo.getType().equals(FormatInfo.Format.ED) && !isUnknownAvailability(formatInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ED counts as available now; other formats compare their date against the current instant
     * with zero days added.
     */
    public static boolean isAvailableNow(FormatInfo format) {
        if (format.getType().equals(FormatInfo.Format.ED)) {
            return true;
        }
        else {
            return isDateOnOrBefore(getAvailableFromDate(format), 0);
        }
    }

    /**
     * Like isAvailableNow but with the 132-day window, so past dates and dates up to 132 days
     * ahead both count.
     */
    public static boolean isAvailableNowOrSoon(FormatInfo format) {
        if (format.getType().equals(FormatInfo.Format.ED)) {
            return true;
        }
        else {
            return isDateOnOrBefore(getAvailableFromDate(format), MAX_DAYS_TO_AVAILABILITY_TO_SHOW_ANY_DATE);
        }
    }

    public static boolean isAvailableOnStreaming(List<FormatInfo> formats) {
        for (FormatInfo formatInfo : formats) {
            if (formatInfo.getType().equals(FormatInfo.Format.ED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when there is an ED entry and no disc format within the 132-day window; an empty
     * list, or one without ED, gives false. The first disc format inside the window ends the loop
     * with false.
     */
    public static boolean isOnlyAvailableOnStreaming(List<FormatInfo> formats) {
        boolean      streamingOnly = false;

        for (FormatInfo formatInfo : formats) {
            if (formatInfo.getType().equals(FormatInfo.Format.ED)) {
                streamingOnly = true;
            }
            else {
                if (isAvailableNowOrSoon(formatInfo)) {
                    return false;
                }
            }
        }
        return streamingOnly;
    }

    /**
     * ED is never in the future. A disc format is in the future only when its date is strictly
     * after the current instant, so a date equal to now does not count.
     */
    public static boolean isAvailableInTheFuture(FormatInfo format) {
        if (format.getType().equals(FormatInfo.Format.ED)) {
            return false;
        }
        else {
            Date availableDate = getAvailableFromDate(format);
            Date now = new Date(System.currentTimeMillis());

            return now.before(availableDate);
        }
    }

    /**
     * True for dates more than 28 and at most 56 days ahead, because the full-date range is
     * excluded first.
     */
    public static boolean shouldDisplayPartialAvailabilityDate (FormatInfo format) {
        Date availableDate = getAvailableFromDate(format);
        return !shouldDisplayFullAvailabilityDate(format) && isDateOnOrBefore(availableDate, MIN_DAYS_AVAILABLE_IN_FUTURE_TO_PARTIAL_DATE);
    }

    /**
     * True for any date up to 28 days ahead, past dates included.
     */
    public static boolean shouldDisplayFullAvailabilityDate (FormatInfo format) {
        Date availableDate = getAvailableFromDate(format);
        return isDateOnOrBefore(availableDate, MIN_DAYS_AVAILABLE_IN_FUTURE_TO_SHOW_FULL_DATE);
    }

    /**
     * Adds the day count to the current instant on a UTC calendar, where each day is exactly 24
     * hours, then compares to the millisecond. With days 28, a date 27 days and 23 hours ahead
     * gives true and one 28 days and 1 minute ahead gives false. Negative days move the limit into
     * the past.
     */
    public static boolean isDateOnOrBefore(Date releaseDate, int days) {
        Date now = new Date(System.currentTimeMillis());

        Calendar dateCalendar = getDateCalendar(now);

        dateCalendar.add(Calendar.DATE, days);

        Date checkDate = getCalendarDate(dateCalendar);

        // The equals test makes the limit itself count as on or before.
        return releaseDate.before(checkDate) || releaseDate.equals(checkDate);
    }

    /**
     * ED has no stored date, so the current instant is used; other formats read getFrom as
     * milliseconds since the epoch.
     */
    public static Date getAvailableFromDate(FormatInfo format) {
        if (format.getType().equals(FormatInfo.Format.ED)) {
            return Calendar.getInstance().getTime();
        }
        else {
            Long from = format.getFrom();
            return new Date(from);
        }
    }

    public static Date getCalendarDate (Calendar calendar) {
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * The UTC zone only affects calendar field arithmetic such as adding days; setTime keeps the
     * same instant.
     */
    public static Calendar getDateCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        return c;
    }

    /**
     * Returns a fragment with a leading space, meant to be appended to other text. Dates more than
     * 28 and at most 56 days ahead give " in " plus month and year, dates up to 28 days ahead give
     * " on " plus the full date, and later dates give " future release". SimpleDateFormat formats
     * in the device's default time zone, not UTC.
     */
    public static String getAvailabilityDisplayString(FormatInfo format, FormatAvailability formatAvailability) {
        switch (formatAvailability) {
            case AVAILABLE_NOW:
                return " now";
            case AVAILABLE_FUTURE:
                if (shouldDisplayPartialAvailabilityDate(format)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
                    return " in " + simpleDateFormat.format(getAvailableFromDate(format));
                }
                else if (shouldDisplayFullAvailabilityDate(format)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                    return " on " + simpleDateFormat.format(getAvailableFromDate(format));
                }
                else {
                    return " future release";
                }
            case UNKNOWN:
            default:
                // UNKNOWN and any other value share the " unknown" text.
                return " unknown";
        }
    }

    /**
     * Picks the detail screen for a title's type: standalone and bonus discs use
     * MovieDetailActivity, while series, shows and multi-disc types use ShowDetailActivity. A null
     * title, a null type, or a type not listed gives null.
     */
    public static Class getActivityForMovie(MovieBase movie) {
        if (movie != null) {
            MovieBase.Type movieType = movie.getType();
            Log.d(TAG, "Selecting class to display title '" + movie.getName() + "'; type=" + movieType);

            if (movieType == null) {
                return null;
            }

            switch (movieType) {
                case STANDALONEDISC:
                case BONUSDISC:
                    return MovieDetailActivity.class;
                case SERIES:
                case SHOW:
                case MULTIDISC:
                case SERIESDISC:
                    return ShowDetailActivity.class;
            }
        }
        return null;
    }
}
