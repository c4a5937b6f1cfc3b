package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase info that has still to reach the web service, per product, with the store's
 * purchase token when the purchase has still to be acknowledged. Kept in the preferences file
 * "pending_purchases".
 */
public class PendingPurchases {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("pending_purchases", Context.MODE_PRIVATE);
    }

    public static void storeData(Context context, String sku, String data, String purchaseToken) {
        preferences(context).edit().putString(sku, data).putString(sku + "_token", purchaseToken).commit();
    }

    /**
     * "" when nothing is pending.
     */
    public static String getStoreData(Context context, String sku) {
        return preferences(context).getString(sku, "");
    }

    public static String getPurchaseToken(Context context, String sku) {
        return preferences(context).getString(sku + "_token", null);
    }

    public static void deleteStoreData(Context context, String sku) {
        preferences(context).edit().remove(sku).remove(sku + "_token").commit();
    }

    public static void setIsPushindData(Context context, String sku, boolean pushing) {
        preferences(context).edit().putBoolean(sku + "_pushing", pushing).commit();
    }

    public static boolean isPushingData(Context context, String sku) {
        return preferences(context).getBoolean(sku + "_pushing", false);
    }
}
