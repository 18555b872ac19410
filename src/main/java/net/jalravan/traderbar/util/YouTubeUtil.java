package net.jalravan.traderbar.util;

import android.net.Uri;

public class YouTubeUtil {

    /**
     * The preview image of a video page's address, e.g. ".../watch?v=ID" gives
     * "http://img.youtube.com/vi/ID/0.jpg".
     */
    public static String getPreviewImage(String videoUrl) {
        return "http://img.youtube.com/vi/" + Uri.parse(videoUrl).getQueryParameter("v") + "/0.jpg";
    }
}
