package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Callback;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Buys a product in the store and sends its purchase info to the web service.
 */
public class PurchaseHandler {

    private final PapyrusBaseLibraryActivity activity;
    private final String productId;

    public PurchaseHandler(PapyrusBaseLibraryActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    /**
     * 1 for a release build, 0 for a debuggable one.
     */
    public static int getProductionBit(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? 1 : 0;
    }

    /**
     * The signed-in user's e-mail from the settings, "" when there is none.
     */
    public static String getEmail(Context context) {
        return SharedPref.getSetting(context, "Email");
    }

    /**
     * Starts the store's purchase flow; its result comes back to the activity's
     * onActivityResult.
     */
    public void purchaseItem(boolean isSubscription) {
        InAppPurchase.getInstance().launchPurchaseFlow(activity, productId, isSubscription ? "subs" : "inapp");
    }

    /**
     * Sends the purchase info in the background. Once the service accepts it, the pending copy
     * is deleted; when purchaseToken is set, only after the store has acknowledged the purchase.
     * The period and price travel inside purchaseInfo.
     */
    public void pushDataToServer(final String purchaseInfo, String period, final String sku, String storePrice, boolean isSubscription, final String purchaseToken) {
        // Set before the task starts, so a second push for this sku is skipped at once.
        PendingPurchases.setIsPushindData(activity, sku, true);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String[] result = XMLUtils.getDocNodeValue(SocialLayer.saveSubscriptionPurchaseInfo(purchaseInfo, MBConst.ACCESS_TOKEN),
                        new String[]{"StatusCode", "Status", "Value", "Message"}, false);
                if (result[1].equalsIgnoreCase("success")) {
                    if (purchaseToken == null || purchaseToken.isEmpty()) {
                        PendingPurchases.deleteStoreData(activity, sku);
                    } else {
                        InAppPurchase.getInstance().acknowledgePurchase(purchaseToken, new Callback<Boolean>() {
                            @Override
                            public void invoke(Boolean acknowledged) {
                                if (acknowledged)
                                    PendingPurchases.deleteStoreData(activity, sku);
                            }
                        });
                    }
                }
                PendingPurchases.setIsPushindData(activity, sku, false);
            }
        });
    }
}
