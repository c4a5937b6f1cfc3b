package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.dravafen.papertrell.R;

/**
 * The subscription products and their periods in months ("1", "3", "6" or "12"), from the app's
 * settings (arrays subscription_skus and subscription_periods).
 */
public class InAppProductIds {

    private static final HashMap<String, String> subscriptionPeriods = new HashMap<>();

    public static ArrayList<String> getAllSubscriptionProductSkuIds(Context context) {
        Resources resources = context.getResources();
        String[] skus = resources.getStringArray(R.array.subscription_skus);
        String[] periods = resources.getStringArray(R.array.subscription_periods);
        for (int i = 0; i < skus.length; i++) {
            subscriptionPeriods.put(skus[i], periods[i]);
        }
        return new ArrayList<>(Arrays.asList(skus));
    }

    /**
     * The product's period in months, as the settings give it; "" for a product that they do
     * not list. getAllSubscriptionProductSkuIds reads the settings.
     */
    public static String getsubPricetype(String sku) {
        String period = subscriptionPeriods.get(sku);
        return period == null ? "" : period;
    }
}
