/*
 * Passes error messages on unchanged to ExoPlayer's Log, keeping the tag.
 */
package net.dravafen.papertrell.exoplayer.util;

public class Log {

    public static void e(String tag, String message) {
        com.google.android.exoplayer2.util.Log.e(tag, message);
    }
}
