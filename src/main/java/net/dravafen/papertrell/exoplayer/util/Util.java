package net.dravafen.papertrell.exoplayer.util;

import android.net.Uri;

public class Util {

    /**
     * ExoPlayer's C.CONTENT_TYPE_* for the uri, from overrideExtension when given.
     */
    public static int inferContentType(Uri uri, String overrideExtension) {
        return com.google.android.exoplayer2.util.Util.inferContentType(uri, overrideExtension);
    }

    /**
     * The MIME type of an adaptive content type (DASH, HLS, SmoothStreaming), else null.
     */
    public static String getAdaptiveMimeTypeForContentType(int contentType) {
        return com.google.android.exoplayer2.util.Util.getAdaptiveMimeTypeForContentType(contentType);
    }
}
