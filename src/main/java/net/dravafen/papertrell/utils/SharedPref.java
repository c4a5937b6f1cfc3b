package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and stored values, in the preferences file "papertrell". Settings kept
 * here: "ServerUrl" (the book shelf's web service, e.g. "http://host:port/"), "AccessToken" and
 * "Email" (the signed-in user), and the products' original prices as "<sku end>_<currency>".
 */
public class SharedPref {

    public enum BookShelfSharedPrefKeys {
        RESTORED_SUBSCRIPTION
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("papertrell", Context.MODE_PRIVATE);
    }

    public static String getSetting(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setValueBookShelf(Context context, BookShelfSharedPrefKeys key, boolean value) {
        preferences(context).edit().putBoolean(key.name(), value).commit();
    }

    public static String getValueSubscriptions(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * -1 when no status was saved.
     */
    public static int getSubscriptionStatusPref(Context context) {
        return preferences(context).getInt("SubscriptionStatus", -1);
    }

    public static void saveSubscriptionStatusPref(Context context, int status) {
        preferences(context).edit().putInt("SubscriptionStatus", status).commit();
    }

    public static String getSubscriptionStartDatePref(Context context) {
        return preferences(context).getString("SubscriptionStartDate", "");
    }

    public static void saveSubscriptionStartDatePref(Context context, String startDate) {
        preferences(context).edit().putString("SubscriptionStartDate", startDate).commit();
    }

    public static String getSubscriptionExpiryDatePref(Context context) {
        return preferences(context).getString("SubscriptionExpiryDate", "");
    }

    public static void saveSubscriptionExpiryDatePref(Context context, String expiryDate) {
        preferences(context).edit().putString("SubscriptionExpiryDate", expiryDate).commit();
    }
}
