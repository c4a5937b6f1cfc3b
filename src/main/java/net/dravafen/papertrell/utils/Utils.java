/*
 * General static helpers with no shared state: map and query-string lookups, progress dialogs,
 * network checks with an optional toast, logging at a chosen level, reading a stream into a
 * string, and two platform settings.
 */
package net.dravafen.papertrell.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Utils {

    /**
     * The value under key, or defaultValue when the map is null or holds no value for it.
     */
    public static String getKeyValue(HashMap<String, String> map, String key, String defaultValue) {
        // The test uses get rather than containsKey, so a key mapped to null also gives
        // defaultValue.
        if (map == null || map.get(key) == null)
            return defaultValue;
        return map.get(key);
    }

    public static ProgressDialog getNewProgressDialog(Context context, String message, boolean cancelable, boolean indeterminate) {
        // The dialog is returned without being shown; the caller shows it and dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminate(indeterminate);
        return progressDialog;
    }

    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network exists at all, hence the null check before
        // isConnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Offline, it tells the user so when showToast is set.
     */
    public static boolean checkNetworkAndShowToast(Context context, boolean showToast) {
        boolean connected = checkNetworkStatus(context);
        if (!connected && showToast)
            showToast(context, "Please check your internet connection.");
        return connected;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(Context context, String message) {
        // This behaves the same as showToast, a short toast with no separate styling.
        showToast(context, message);
    }

    public static void Logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void Logv(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * level is "e", "w", "i", "d" or "v"; anything else logs at debug.
     */
    public static void logData(String tag, String message, String level) {
        // level must not be null, because a switch on a null String throws NullPointerException.
        // Matching is case-sensitive, so "E" logs at debug.
        switch (level) {
            case "e":
                Log.e(tag, message);
                break;
            case "w":
                Log.w(tag, message);
                break;
            case "i":
                Log.i(tag, message);
                break;
            case "v":
                Log.v(tag, message);
                break;
            default:
                Log.d(tag, message);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A read error gives what was read so far.
     */
    public static String convertStreamToString(InputStream inputStream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is copied in 8 KB chunks into memory, so the whole content must fit in the
        // heap.
        byte[] buffer = new byte[8192];
        try {
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // All bytes are decoded once at the end, so a UTF-8 character split across two chunks
        // still decodes correctly.
        return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static long getCurrentTiem() {
        return System.currentTimeMillis();
    }

    public static void setHardWareFlags(Window window) {
        // The value and the mask are the same flag, so only that bit is set and the other window
        // flags stay unchanged.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * AsyncTask.executeOnExecutor exists from Honeycomb on.
     */
    public static boolean doExecuteOnExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The text after the first '?', or null when there is none.
     */
    public static String getQueryStringFromImageUri(String uri) {
        // For example, "img.png?w=10&h=20" gives "w=10&h=20", and a '?' at the very end gives "".
        if (uri == null || uri.indexOf('?') < 0)
            return null;
        return uri.substring(uri.indexOf('?') + 1);
    }

    /**
     * "a=1&b=2" gives {a=1, b=2}; a pair without '=' maps to "". Null or empty gives null.
     */
    public static HashMap<String, String> getQueryStringMap(String queryString) {
        if (queryString == null || queryString.isEmpty())
            return null;
        HashMap<String, String> map = new HashMap<>();
        // split drops trailing empty parts, so "a=1&" yields only a, while "a=1&&b=2" also maps ""
        // to "". A later duplicate key overwrites the earlier one, and only the first '=' splits,
        // so "a=b=c" maps a to "b=c".
        for (String pair : queryString.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0)
                map.put(pair, "");
            else
                map.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return map;
    }
}
