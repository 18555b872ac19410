/*
 * Turns HTML into styled text and strips out its inline images.
 */
package net.jalravan.traderbar.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class HtmlUtil {

    /**
     * The text of the HTML, styled, with its images left out.
     */
    public static Spanned fromHtmlDeleteImageSpan(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        // getSpans returns an array, so deleting text inside the loop doesn't disturb it, and
        // deleting the image's characters also removes the span.
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.delete(text.getSpanStart(image), text.getSpanEnd(image));
        }
        return text;
    }
}
