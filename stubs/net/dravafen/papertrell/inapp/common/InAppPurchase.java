package net.dravafen.papertrell.inapp.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.utils.Callback;

/**
 * Stand-in for the store's billing service, which this build cannot reach. It answers unpaid:
 * every product comes with its catalogue price (PRICE in USD) and no purchase, a purchase flow
 * ends unpurchased (StoreActivity), and only a test's own call to setPurchase gives a product a
 * purchase.
 */
public class InAppPurchase {

    public static final String PRICE = "$4.99";
    public static final int PURCHASE_REQUEST = 1001;

    private static InAppPurchase instance;

    private final HashMap<String, String> purchases = new HashMap<>();

    public static synchronized InAppPurchase getInstance() {
        if (instance == null)
            instance = new InAppPurchase();
        return instance;
    }

    /**
     * For tests: the store then holds this purchase JSON for the product; null removes it.
     */
    public synchronized void setPurchase(String productId, String purchaseJson) {
        if (purchaseJson == null)
            purchases.remove(productId);
        else
            purchases.put(productId, purchaseJson);
    }

    public synchronized void getProductInfo(ArrayList<String> productIds, String type, IProductInfo listener) {
        HashMap<String, ProductInfo> result = new HashMap<>();
        for (String productId : productIds) {
            result.put(productId, new ProductInfo(productId, type, PRICE, "USD", purchases.get(productId)));
        }
        listener.onProductInfoRecieved(result);
    }

    public void launchPurchaseFlow(Activity activity, String productId, String type) {
        activity.startActivityForResult(new Intent(activity, StoreActivity.class).putExtra("productId", productId), PURCHASE_REQUEST);
    }

    /**
     * The flow ended unpurchased; there is nothing to record.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * No purchase can be pending here.
     */
    public void onResumeInApp() {
    }

    /**
     * True when the store holds a purchase with that token.
     */
    public synchronized void acknowledgePurchase(String purchaseToken, Callback<Boolean> callback) {
        boolean held = false;
        for (String purchase : purchases.values()) {
            held |= purchase.contains("\"" + purchaseToken + "\"");
        }
        callback.invoke(held);
    }
}
