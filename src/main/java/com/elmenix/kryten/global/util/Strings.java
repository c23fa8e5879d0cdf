/*
 * Builds styled Spannable text and cleans up wait labels. The style helpers apply italic, bold or
 * both to the first occurrence of a substring, bold or normal to a whole string, or a
 * leading-margin indent. The style methods only pick a StyleSpan and pass it to one of two
 * getFormattedSpannable overloads.
 */
package com.elmenix.kryten.global.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

public class Strings {
    private static final String TAG = "utils.Strings";

    public static Spannable emphasizeTextInString(String text, String str) {
        StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
        return getFormattedSpannable(text, str, styleSpan);
    }

    public static Spannable boldTextInString (String text, String str) {
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        return getFormattedSpannable(text, str, styleSpan);
    }

    public static Spannable boldText (String text) {
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        return getFormattedSpannable(text, styleSpan);
    }

    public static Spannable normalText (String text) {
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        return getFormattedSpannable(text, styleSpan);

    }

    public static Spannable emphasizeAndBoldTextInString(String text, String str) {
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        return getFormattedSpannable(text, str, styleSpan);
    }

    private static Spannable getFormattedSpannable(String totalString, String substring, StyleSpan style) {
        Spannable formattedString = new SpannableString(totalString);

        // Only the first occurrence is styled, and substring must occur in totalString, because an
        // index of -1 makes setSpan throw.
        int emphasisIndex = formattedString.toString().indexOf(substring);

        // INCLUSIVE_INCLUSIVE means text later inserted at either edge of the range also takes the
        // style.
        formattedString.setSpan(style, emphasisIndex, emphasisIndex + substring.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return formattedString;
    }

    private static Spannable getFormattedSpannable(String totalString, StyleSpan style) {
        Spannable formattedString = new SpannableString(totalString);
        formattedString.setSpan(style, 0, totalString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return formattedString;
    }

    public static String stripWaitMessage (String waitLabel) {
        // replaceAll reads its first argument as a regex, but these contain no special characters,
        // so every literal occurrence is removed; "Releases soon" becomes "Soon". At least one
        // character must remain, or substring throws.
        waitLabel = waitLabel.replaceAll("Releases ", "");
        waitLabel = waitLabel.replaceAll("Very ", "");
        waitLabel = waitLabel.substring(0, 1).toUpperCase() + waitLabel.substring(1);
        return waitLabel;
    }

    public static SpannableString indentText(String string, int firstLineIndent, int otherLinesIndent) {
        SpannableString spannableString = new SpannableString(string);
        // Margins are in pixels: firstLineIndent applies to each paragraph's first line and
        // otherLinesIndent to the rest.
        spannableString.setSpan(new LeadingMarginSpan.Standard(firstLineIndent, otherLinesIndent), 0, string.length(), 0);

        return spannableString;
    }
}
