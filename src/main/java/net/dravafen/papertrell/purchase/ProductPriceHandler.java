package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.ProductInfo;

/**
 * The store's prices of the subscription products. The first time a product is asked for, the
 * store is asked and its answer, JSON {"price", "currency"}, is kept in the preferences file
 * "product_prices". Called off the main thread: it waits for the store's answer.
 */
public class ProductPriceHandler {

    private static String currencyCode = "";

    /**
     * The product's stored store answer, or null when the store has no price for it.
     */
    public static String getInAppSubscriptionproductResp(Context context, String sku) {
        final SharedPreferences preferences = context.getSharedPreferences("product_prices", Context.MODE_PRIVATE);
        if (!preferences.contains(sku)) {
            final CountDownLatch answered = new CountDownLatch(1);
            InAppPurchase.getInstance().getProductInfo(new ArrayList<>(Collections.singletonList(sku)), "subs", new IProductInfo() {
                @Override
                public void onProductInfoRecieved(HashMap<String, ProductInfo> result) {
                    for (ProductInfo productInfo : result.values()) {
                        if (productInfo.getPrice() != null) {
                            try {
                                preferences.edit().putString(productInfo.getProductId(), new JSONObject()
                                        .put("price", productInfo.getPrice()).put("currency", productInfo.getCurrencyCode()).toString()).commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    answered.countDown();
                }

                @Override
                public void onError(String error) {
                    answered.countDown();
                }
            });
            try {
                answered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return preferences.getString(sku, null);
    }

    /**
     * The store price as the store shows it, e.g. "$4.99", or null when there is none. It also
     * sets the currency code.
     */
    public static String getInAppSubscriptionproductPrice(Context context, String sku) {
        String response = getInAppSubscriptionproductResp(context, sku);
        if (response == null)
            return null;
        try {
            JSONObject price = new JSONObject(response);
            currencyCode = price.getString("currency");
            return price.getString("price");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The currency of the last price read, e.g. "USD".
     */
    public static String getCurrencyCode() {
        return currencyCode;
    }
}
