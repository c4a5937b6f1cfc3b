/*
 * Shows the bookshelf's subscription screen. On create it asks the server for the user's
 * subscription status on a background task and writes the answer to the bookshelf database row and
 * shared preferences. It then shows either the active panel, with days left, expiry and months
 * bought, or a list of subscription products that can be bought. Status is always read back
 * through isSubscriptionActive, which prefers the database value and falls back to shared
 * preferences when that value is empty or "-1". A purchase not yet saved on the server is kept in
 * PendingPurchases as an XML string and pushed again before a new purchase starts; restore posts
 * every store subscription the same way and then re-runs verification. A separate task fills the
 * banner heading texts from a cached About.xml and refreshes that cache from the server when
 * online.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.StaticDialogFragment;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.AboutActivity;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Callback;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the views found in init, the product list shared with its adapter, and the
 * start and end dates last written by insertOrUpdateDB.
 */
public class SubscriptionActivity extends PapyrusBaseLibraryActivity {

    private Context mContext;
    RelativeLayout rlparentlayout;
    private RelativeLayout rlActiveSubsLayout, rlInactiveSubsLayout;

    private ImageView ivHeaderBG, ivBG;
    private PTextView tvDescription, tvDays,tvDaysLeft,tvExpiresOn,  tvHeader;
    private ImageView ivbackground;
    private ImageView ivbackgroundoverlay;
    private PTextView tvtermsnconditions;
    private PTextView tvprivacypolicy;
    private FrameLayout flTopBar, fltopContent;
    private ImageView ivBack;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    LinearLayout llRestoreSubs,llLogin;
    PTextView tvLogin;
    PTextView btnRestoreSubs;
    private PTextView aboutSubscriptions;
    private RecyclerView rvContent;
    /**
     * Filled on a worker thread by GetSubscriptionProductInfoAsync; the adapter keeps this same
     * list reference, so notifyDataSetChanged picks up newly added entries.
     */
    private ArrayList<SubscriptionMenuList> subMenuList = new ArrayList<>();
    private ArrayList<String> arrProdIds = new ArrayList<>();
    private static final int SPAN_COUNT = 3;
    /**
     * Null means the next progress update of the product task must create and attach a new
     * adapter; the product task resets it to null before each load.
     */
    private ListItemAdapter listItemAdapter = null;
    /**
     * Set only when the server reports ACTIVE, so a later INACTIVE or unknown answer writes the
     * database row with the previous values, or "" if none were ever received.
     */
    private String startDate = "", endDate = "";
    private static SharedPreferences subsSharedPref;
    private PTextView tvSetheadertxt, tvSetsubheadertxt;

    /**
     * Takes the store's product map, posts each subscription purchase to the server on the worker
     * thread, and reports on the main thread whether at least one post succeeded.
     */
    public class RestoreAsync extends AsyncTask<HashMap<String, ProductInfo>, Void, Void> {

        /**
         * Set to true by pushDataToServer on a "success" server status for any item; onPostExecute
         * uses it to choose between the success and the "No subscriptions found" toast.
         */
        private boolean restoreCompleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader("Hold on, Restoring your subscriptions");
        }

        @Override
        protected Void doInBackground(HashMap<String, ProductInfo>... restoreDetails) {
            // Only the first map argument is used; a null map means no work is done and the "No
            // subscriptions found" toast follows.
            if (restoreDetails != null && restoreDetails[0] != null) {
                for (String id : restoreDetails[0].keySet()) {
                    ProductInfo productInfo = restoreDetails[0].get(id);
                    // Items are sent only when their type is "subs" and they carry purchase JSON;
                    // every other item is skipped.
                    if (productInfo != null && productInfo.getItemType().equalsIgnoreCase("subs")) {
                        String purchaseJson = productInfo.getJsonPurchase();
                        if (!TextUtils.isEmpty(purchaseJson)) {

                            // Starts as true so that when the JSON cannot be parsed or lacks
                            // "acknowledged", the purchase is treated as already acknowledged and
                            // no token is kept.
                            boolean acknowledged = true;
                            try {
                                JSONObject purchaseObj = new JSONObject(purchaseJson);
                                acknowledged = purchaseObj.getBoolean("acknowledged");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The negated flag decides whether the purchase token is stored and
                            // acknowledged: purchase JSON with "acknowledged":false gives
                            // isAcknowledgementNeeded true, so transId[0] travels on to storage
                            // and pushDataToServer.
                            onPurchaseComplete(new InAppPurchaseResult(true, "Success", id, purchaseJson), true, !acknowledged);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The restored flag is recorded even when nothing was found or every post failed.
            SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, true);
            dismissLoader();
            if (restoreCompleted) {
                Toast.makeText(mContext, "Successfully restored.", Toast.LENGTH_LONG).show();
            } else {
                Utils.showToast(mContext, "No subscriptions found");
            }
            // Re-runs server verification so the panels reflect any subscription that was just
            // restored.
            resetSubscriptionView();
        }

        /**
         * Builds the SubscriptionInfo XML for one purchase, saves it as pending, and posts it
         * synchronously; it runs on the RestoreAsync worker thread, so the network calls block
         * only that task.
         */
        public void onPurchaseComplete(InAppPurchaseResult result, boolean trialApplied, boolean isAcknowledgementNeeded) {
            int nProduction = PurchaseHandler.getProductionBit(SubscriptionActivity.this);
            PurchaseHandler.getEmail(SubscriptionActivity.this);
            if (result != null) {

                ProductPriceHandler.getInAppSubscriptionproductResp(mContext, result.getProductIdentifier());

                // Index 0 holds the purchase token and index 1 the order id; both are "" when the
                // JSON cannot be read.
                String[] transId = getStoreTransactionId(result.getPurchaseResponse());
                String subsPeriod = getSubscriptionPeriod(result.getProductIdentifier());
                // The raw purchase JSON is passed through Encoder.utf8Encode before it is embedded
                // as the StoreResponse element; a null response becomes "".
                String storeResponse = Encoder.utf8Encode(result.getPurchaseResponse() == null ? "" : result.getPurchaseResponse());

                // StorePrice is always 0.00 and Currency, CountryCode and ExpiryDateUTC are empty;
                // the purchase token goes in VerificationReceipt and the order id in
                // TransactionId. pushPeningSubscriptionPurchaseInfo later cuts SubscribedPeriod
                // out of this string by its tags, so those element names must stay as they are.
                String subsData = "<SubscriptionInfo>" +
                        "<SubscriptionIdentifier>" + result.getProductIdentifier() + "</SubscriptionIdentifier>" +
                        "<StoreResponse>" + storeResponse + "</StoreResponse>" +
                        "<StorePrice>" + "0.00"  + "</StorePrice>" +
                        "<Currency>" + ""  + "</Currency>" +
                        "<CountryCode>" + "" + "</CountryCode>" +
                        "<VerificationReceipt>" + transId[0] + "</VerificationReceipt>" +
                        "<ExpiryDateUTC></ExpiryDateUTC>" +
                        "<SubscribedPeriod>" + subsPeriod + "</SubscribedPeriod>" +
                        "<TransactionId>" + transId[1] + "</TransactionId>" +
                        "<OSVersion>" + Build.VERSION.RELEASE + "</OSVersion>" +
                        "<DeviceModel>" + Build.MODEL + "</DeviceModel>" +
                        "<DeviceManufacturer>" + Build.MANUFACTURER + "</DeviceManufacturer>" +
                        "<Production>" + nProduction + "</Production>" +
                        "</SubscriptionInfo>";


                // Saving before posting keeps the data for pushPeningSubscriptionPurchaseInfo to
                // resend if the post fails; the token is stored only when acknowledgement is still
                // needed.
                PendingPurchases.storeData(mContext, result.getProductIdentifier(), subsData, isAcknowledgementNeeded ? transId[0] : null);
                pushDataToServer(subsData, result.getProductIdentifier(), isAcknowledgementNeeded ? transId[0] : null);

            }

        }

        // Returns { purchaseToken, orderId }
        private String[] getStoreTransactionId(String subData) {
            // getString throws JSONException when "orderId" is missing, and the token is read
            // after it, so in that case both returned values stay "".
            String verificationReceipt = "",transId = "",purchaseToken="";
            try {
                if (subData.equals(null) && subData.equals("")) {
                    return new String[] {purchaseToken, transId};
                }
                JSONObject purchaseData = new JSONObject(subData);
                transId = purchaseData.getString("orderId");
                verificationReceipt = purchaseData.getString("purchaseToken");
                purchaseToken=verificationReceipt;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new String[] {purchaseToken, transId};
        }

        /**
         * The is-pushing flag is raised for the length of the call so
         * pushPeningSubscriptionPurchaseInfo does not start a second push of the same product
         * data; it is cleared again after the server answers, whatever the status.
         */
        private String[] pushDataToServer(String purchData, final String prodId, String acknowledgeToken) {
            PendingPurchases.setIsPushindData(mContext, prodId, true);

            // The server reply is read for four nodes; index 1 is Status, compared
            // case-insensitively with "success".
            final String[] result = XMLUtils.getDocNodeValue(SocialLayer.saveSubscriptionPurchaseInfo(purchData, MBConst.ACCESS_TOKEN), new String[]{"StatusCode", "Status", "Value", "Message"}, false);

            if (result[1].equalsIgnoreCase("success")) {
                this.restoreCompleted = true;
                // With a token, the pending data is deleted only after the store confirms the
                // acknowledgement, so a failed acknowledgement leaves it for a later resend;
                // without a token it is deleted at once.
                if (acknowledgeToken != null) {
                    InAppPurchase.getInstance().acknowledgePurchase(acknowledgeToken, new Callback<Boolean>() {
                        @Override
                        public void invoke(Boolean success) {
                            if (success) {
                                PendingPurchases.deleteStoreData(mContext, prodId);
                                Utils.logData("INAPP", "acknowledged successfully", "d");
                            } else {
                                Utils.logData("INAPP", "acknowledgement failed!", "e");
                            }
                        }
                    });
                } else {
                    PendingPurchases.deleteStoreData(mContext, prodId);
                }
            }

            PendingPurchases.setIsPushindData(mContext, prodId, false);
            return result;
        }

        /**
         * Returns the period code InAppProductIds gives for the product; the screen's own mappings
         * recognise "1", "3", "6" and "12".
         */
        private String getSubscriptionPeriod(String prodId) {
            return InAppProductIds.getsubPricetype(prodId);
        }
    }

    /**
     * Status codes kept in the database and preferences; they are compared as strings, "1" for
     * active and "0" for inactive.
     */
    public static int SUBSCRIPTION_STATUS_ACTIVE = 1;
    public static int SUBSCRIPTION_STATUS_INACTIVE = 0;

    /**
     * Last status string read by isSubscriptionActive, from the database or the preference
     * fallback.
     */
    private String subscriptionStatus = "";
    private String bannerBgPath = "", bannerTextHeader = "", bannerTextSubHeader = "";

    /**
     * Integer tags put on clickable views in init and read back by onClickListener to pick the
     * action.
     */
    private final int BTN_RESTORE = 0;
    private final int BTN_LOGIN = 1;
    private final int BTN_PURCHASE = 2;
    private final int BTN_TERMS = 3;
    private final int BTN_PRIVACY = 4;

    ProgressDialog pdDialog;
    ProgressDialog progressDialog;

    /**
     * init must run before configUI and setUI because both use the views it finds; the loader
     * shown here stays until VerifyUserSubscriptionAsync dismisses it in onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        mContext = this;

        // Set Hardware flags
        Utils.setHardWareFlags(getWindow());

        // Set the screen config
        DisplayUtils.setScreenConfiguration(this);

        // Inflate the layout
        setContentView(R.layout.subscription_layout);

        // Set the screen value
        DisplayUtils.setCurrentScreenDimension(mContext);

        // Show Loader
        showLoader("");

        init();
        configUI();
        setUI();

        // Verify user subscription status first
        if (Utils.doExecuteOnExecutor()) {
            new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new VerifyUserSubscriptionAsync().execute();
        }

        // load banner details
        if (Utils.doExecuteOnExecutor()) {
            new GetBackgroundDetailsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetBackgroundDetailsAsync().execute();
        }
    }

    /**
     * Reuses one ProgressDialog for the whole activity; the message is passed only when the dialog
     * is first created, so later calls keep the first message. Nothing is shown while the activity
     * is finishing.
     */
    private void showLoader(String loadermessage) {
        if (!((Activity) mContext).isFinishing()) {
            if (pdDialog == null)
                pdDialog = Utils.getNewProgressDialog(mContext, loadermessage, false, true);
            // Dismissing first and then showing brings a dialog that is already up back to the
            // front.
            pdDialog.dismiss();
            if (!pdDialog.isShowing())
                pdDialog.show();
        }
    }

    private void dismissLoader() {
        if (pdDialog != null)
            pdDialog.dismiss();
    }

    /**
     * Finds the views, keeps the active panel hidden until verification decides, hides the login
     * row for a logged-in user, and tags the clickable views for onClickListener.
     */
    public void init() {
        ivHeaderBG = findViewById(R.id.ivheaderbg);
        ivBG = findViewById(R.id.ivbg);
        ivbackground = findViewById(R.id.ivbackground);
        rlparentlayout = findViewById(R.id.rlparentlayout);

        rlActiveSubsLayout=findViewById(R.id.rlActiveSubs);
        rlInactiveSubsLayout=findViewById(R.id.rlInactiveSubs);
        rlActiveSubsLayout.setVisibility(View.GONE);

        tvDescription=findViewById(R.id.tvDescription);
        tvDays=findViewById(R.id.tvDays);
        tvDaysLeft=findViewById(R.id.tvDaysLeft);
        tvExpiresOn=findViewById(R.id.tvExpiresOn);
        tvSetheadertxt=findViewById(R.id.tvSetheadertxt);
        tvSetsubheadertxt=findViewById(R.id.tvSetsubheadertxt);

        rvContent = findViewById(R.id.rvContent);
        tvHeader = findViewById(R.id.tvheadertext);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

        flTopBar = findViewById(R.id.fltopbar);

        tvtermsnconditions = findViewById(R.id.tvtermsnconditions);
        tvprivacypolicy = findViewById(R.id.tvprivacypolicy);

        ivBack = findViewById(R.id.ivheaderback);
        llRestoreSubs = findViewById(R.id.llRestoreSubs);

        aboutSubscriptions = findViewById(R.id.aboutSubscriptions);
        findViewById(R.id.aboutSubsInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutSubscriptions();
            }
        });

        btnRestoreSubs=findViewById(R.id.btnRestoreSubs);
        llLogin = findViewById(R.id.llLogin);

        if (MBlurbUtils.mbIsUserLoggedIn(mContext)) {
            llLogin.setVisibility(View.GONE);
        }
        tvLogin=findViewById(R.id.tvLogin);

        btnRestoreSubs.setTag(BTN_RESTORE);
        btnRestoreSubs.setOnClickListener(onClickListener);
        tvprivacypolicy.setTag(BTN_PRIVACY);
        tvprivacypolicy.setOnClickListener(onClickListener);

        tvtermsnconditions.setTag(BTN_TERMS);
        tvtermsnconditions.setOnClickListener(onClickListener);

        tvLogin.setTag(BTN_LOGIN);
        tvLogin.setOnClickListener(onClickListener);
    }

    /**
     * Each view registered with this listener must carry an Integer tag, because the tag is
     * unboxed to int; a tag matching no case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            switch (tag) {
                case BTN_RESTORE:
                    restorePurchase();
                    break;
                case BTN_LOGIN:
                    showLogin();
                    break;
                case BTN_PRIVACY:
                    // AboutActivity receives the page in the "nodeValue" extra: 3 for the privacy
                    // policy and 2 for terms and conditions.
                    showAboutPage(3);
                    break;
                case BTN_TERMS:
                    showAboutPage(2);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean subscriptionActive = isSubscriptionActive();
            if (!pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType())) {
                new VerifyUserSubscriptionAsync().execute();
            }

            if (!subscriptionActive) {
                PurchaseHandler purchaseHandler = new PurchaseHandler((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType());
                purchaseHandler.purchaseItem(true);
            }

            pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType());
        }
    };

    /**
     * The login screen is told to reopen this activity on success, and this instance finishes;
     * restorePurchase and the subscribe button open login without finishing.
     */
    private void showLogin() {
        if (!MBlurbUtils.mbIsUserLoggedIn(mContext)) {
            Bundle args = new Bundle();
            args.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
            CustomBookShelfUtils.showLoginScreen(mContext, args);
            finish();
        }
    }

    private void showAboutPage(int node) {
        Intent aboutIntent = new Intent(mContext, AboutActivity.class);
        aboutIntent.putExtra("nodeValue", node);
        startActivity(aboutIntent);
    }

    /**
     * Restore needs a logged-in user; when logged in it also needs network, and the check itself
     * shows a toast when offline.
     */
    private void restorePurchase() {
        if (!MBlurbUtils.mbIsUserLoggedIn(mContext)) {
            Bundle args = new Bundle();
            args.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
            CustomBookShelfUtils.showLoginScreen(mContext, args);
        } else if (Utils.checkNetworkAndShowToast(mContext, true)) {
            startRestore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        InAppPurchase.getInstance().onResumeInApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The billing result is handed to InAppPurchase first, then verification is re-run so the
        // panels change after a purchase flow.
        InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, intent);
        resetSubscriptionView();
    }

    RestoreAsync restoreAsync;
    /**
     * Reads the status from the row for PapyrusConst.BOOK_SHELF_ID; a missing row or any exception
     * gives "", which isSubscriptionActive treats as a reason to use the preference value.
     */
    private String getSubscriptionStatus(String id) {
        String subsStatus = "";
        Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus");
        try {
            Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus_try");
            BookShelf bookShelftest = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookShelftest != null) {
                Utils.Logv("Subscription_check", "Subscription_check_moveToFirst_if");
                subsStatus = String.valueOf(bookShelftest.getSubscriptionStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subsStatus;
    }

    /**
     * Reads the expiry date from the PapyrusConst.BOOK_SHELF_ID row; returns "" when the row is
     * missing or the lookup throws.
     */
    private String getSubscriptionExpiryDate(String id) {
        String subscriptionExpirydate = "";
        try {
            BookShelf bookShelftest = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookShelftest!= null) {
                subscriptionExpirydate = bookShelftest.getSubscriptionExpiryDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptionExpirydate;
    }

    /**
     * Reads the start date from the PapyrusConst.BOOK_SHELF_ID row; returns "" when the row is
     * missing or the lookup throws.
     */
    private String getSubscriptionStartDate(String id) {
        String subscriptionStartdate = "";
        try {
            BookShelf bookShelftest = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookShelftest != null) {
                subscriptionStartdate = bookShelftest.getSubscriptionStartDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptionStartdate;
    }

    /**
     * Scales the image height to the screen width using the "processparams" value of the URI's
     * query string. For example processparams 300X600 with SCREEN_WIDTH 1080 gives 300 * 1080 /
     * 600 = 540. Returns -1 when there is no query map or it has a "scaleimage" key, and 0 when
     * "processparams" is absent.
     */
    private int getImageHeight(String path) {
        int imgHeight = 0;
        Utils.Logv("bannerImage_subs", "bannerImage_subs_url " + path);
        String bgImageQryStrng = Utils.getQueryStringFromImageUri(path);
        Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);
        HashMap hMapBannerImage = Utils.getQueryStringMap(bgImageQryStrng);
        boolean isQryStrngEmptyOrAbsent = (hMapBannerImage == null || hMapBannerImage.containsKey("scaleimage"));
        if (!isQryStrngEmptyOrAbsent) {
            if (hMapBannerImage.containsKey("processparams")) {
                String bannerImageRatio = hMapBannerImage.get("processparams").toString();
                // The part before the first "X" is taken as the height; only the part after it has
                // non-digits stripped, so the height part must already be a plain integer for
                // parseInt.
                String bannerImageHeight = bannerImageRatio.substring(0, bannerImageRatio.indexOf("X"));
                String bannerImageWidth = bannerImageRatio.substring(bannerImageRatio.indexOf("X") + 1).replaceAll("[^0-9]", "");
                int iImageWidth = Integer.parseInt(bannerImageWidth);
                int iImageHeight = Integer.parseInt(bannerImageHeight);
                // Multiplying before dividing keeps the integer result exact to the pixel instead
                // of losing the fraction of the ratio.
                imgHeight = (iImageHeight * PapyrusConst.SCREEN_WIDTH) / iImageWidth;

                Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_hMapBannerImage " + hMapBannerImage);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageRatio :" + bannerImageRatio);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageHeight :" + bannerImageHeight + "bannerImageWidth :" + bannerImageWidth);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_calBannerImgHeight :" + imgHeight);
            }
        } else {
            imgHeight = -1;
        }
        return imgHeight;
    }


    /**
     * Turns the period code into the text shown after the "/" in the price line, e.g. "3" gives "3
     * months"; any other code gives null.
     */
    private String returnsubscriptionType(String id) {
        return InAppProductIds.getsubPricetype(id).equals("1") ? "month" :
                InAppProductIds.getsubPricetype(id).equals("3") ? "3 months" :
                        InAppProductIds.getsubPricetype(id).equals("6") ? "6 months" :
                                InAppProductIds.getsubPricetype(id).equals("12") ? "year" : null;
    }

    /**
     * Turns the period code into the subscribe button label; the adapter replaces the label with
     * "Subscribe" for code "1", and any unknown code gives null.
     */
    private String returnsubscriptionButtonType(String id) {
        return InAppProductIds.getsubPricetype(id).equals("1") ? "Start Your Free Month" :
                InAppProductIds.getsubPricetype(id).equals("3") ? "Start 3 Months Subscription" :
                        InAppProductIds.getsubPricetype(id).equals("6") ? "Start 6 Months Subscription" :
                                InAppProductIds.getsubPricetype(id).equals("12") ? "Start 1 Year Subscription" : null;
    }

    /**
     * Asks the store for info on every subscription SKU and hands a non-null result to a new
     * RestoreAsync started with plain execute. When there are no SKUs nothing happens at all: no
     * request, loader or toast.
     */
    private void startRestore() {
        ArrayList<String> arrKeys = new ArrayList<>();
        arrKeys.addAll(InAppProductIds.getAllSubscriptionProductSkuIds(mContext));
        if (!arrKeys.isEmpty()) {
            InAppPurchase.getInstance().getProductInfo(arrKeys, "subs", new IProductInfo() {
                @Override
                public void onProductInfoRecieved(HashMap<String, ProductInfo> result) {
                    Log.d("RestoreScreen", "success");
                    // A null map only shows a toast; an error callback with a null message shows
                    // nothing.
                    if (result != null) {
                        restoreAsync = new RestoreAsync();
                        restoreAsync.execute(result);
                    } else {
                        Utils.showToast(mContext, "No subscription found.");
                    }
                }

                @Override
                public void onError(String error) {
                    if (error != null) {
                        Utils.showToast(mContext, error);
                    }
                }
            });
        }
    }

    /**
     * Appends newdimension=<dimension>X<SCREEN_WIDTH> as a query parameter, e.g. "img.png" with
     * 540 and width 1080 gives "img.png?newdimension=540X1080". A "?" at index 0 is not counted,
     * so such a path gets a second "?".
     */
    private String getBannerImageUrl(String bgImagePath, int dimension) {

        char separator = bgImagePath.indexOf("?") > 0 ? '&' : '?';
        bgImagePath += (separator + "newdimension=" + dimension + "X" + PapyrusConst.SCREEN_WIDTH);
        return bgImagePath;
    }


    /**
     * Chooses the same panel as VerifyUserSubscriptionAsync.onPostExecute from the stored status,
     * but starts the product fetch without first checking the network.
     */
    private void setSubscriptionLayout() {
        boolean subscriptionStatus = isSubscriptionActive();
        if(subscriptionStatus){
            String startDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
            String expiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);
            // A date of "" or "-1" in the database is replaced by the preference saved on the last
            // ACTIVE server answer.
            if (startDate.equalsIgnoreCase("") || startDate.equalsIgnoreCase("-1")) {
                startDate = SharedPref.getSubscriptionStartDatePref(mContext);
            }
            if (expiryDate.equalsIgnoreCase("") || expiryDate.equalsIgnoreCase("-1")) {
                expiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
            }
            rlActiveSubsLayout.setVisibility(View.VISIBLE);
            rlInactiveSubsLayout.setVisibility(View.GONE);
            setSubscriptionInfo(startDate, expiryDate);

        }else{

            rlActiveSubsLayout.setVisibility(View.GONE);
            rlInactiveSubsLayout.setVisibility(View.VISIBLE);
            if (Utils.doExecuteOnExecutor()) {
                new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                new GetSubscriptionProductInfoAsync().execute();
            }

        }
    }

    /**
     * Fills the active panel from "MM/dd/yyyy" dates parsed as UTC and shown as "EEE dd MMM yyyy"
     * in the device zone. An empty start date shows "NOT SUBSCRIBED" and clears the description.
     */
    private void setSubscriptionInfo(String startDate,String endDate){
        String startDateFormatted="", endDateFormatted="" ;
        long startDateLong=0,endDateLong=0;

        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEE dd MMM yyyy");

        // Starts as the current time, so an unparsable start date formats as today; an unparsable
        // end date keeps the start value, making both longs equal and taking the expired branch.
        Date date = new Date();
        if(!TextUtils.isEmpty(startDate)){
            try {
                date = inputFormat.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            startDateFormatted = outputFormat.format(date);
            startDateLong=date.getTime();

            try {
                date = inputFormat.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endDateFormatted = outputFormat.format(date);
            endDateLong=date.getTime();

        }
        String descriptionText="";
        if(!TextUtils.isEmpty(startDate)){
            // A start before the end counts as a running subscription; an equal or earlier end
            // shows 0 days left and the expiry sentence.
            if(startDateLong<endDateLong) {
                tvDays.setText(String.valueOf(getNumberOfDaysLeft(endDate)));
                tvDaysLeft.setText("DAYS LEFT");
                // At this point date holds the parsed end date, so this is the expiry shown.
                tvExpiresOn.setText("Expires on "+outputFormat.format(date));
                long different = endDateLong - startDateLong;
                // 30 days per month
                double monthDiff = (double) different / 2592000000L;
                // 2592000000 ms is 30 days, so the span is turned into 30-day months and rounded:
                // a 182-day span gives 182 / 30 = 6.07, shown as 6 month(s).
                descriptionText="You've successfully subscribed for "+Math.round(monthDiff)+" month(s) starting from <b>"+startDateFormatted+"</b>";
            }else{
                tvDays.setText("0");
                tvDaysLeft.setText("DAYS LEFT");
                tvExpiresOn.setText("");
                descriptionText="Your subscription expired on "+endDateFormatted;
            }
        }else{
            tvDays.setText("NOT");
            tvDaysLeft.setText("SUBSCRIBED");
            tvExpiresOn.setText("");
        }
        // Html.fromHtml renders the bold start date; in the not-subscribed case the empty text
        // clears the previous description.
        tvDescription.setText(Html.fromHtml(descriptionText));

    }
    /**
     * Counts whole days from today to the end date, both first cut to midnight so the time of day
     * does not change the count; an end date 10 days ahead gives 10, and a past date gives a
     * negative number.
     */
    private int getNumberOfDaysLeft(String endDate){

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        Date currentDate=c.getTime();
        Calendar endDateForRenewal=  new GregorianCalendar();
        Calendar todayDateForRenewal= new GregorianCalendar();
        SimpleDateFormat formatter; Date date = null;
        // Uses the device time zone, unlike the UTC parse in setSubscriptionInfo, so that the end
        // date matches the local midnight of today.
        formatter = new SimpleDateFormat("MM/dd/yyyy");
        try {
            date = formatter.parse(endDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        endDateForRenewal.setTime(date);
        endDateForRenewal.set(Calendar.HOUR_OF_DAY, 0);
        endDateForRenewal.set(Calendar.MINUTE, 0);
        endDateForRenewal.set(Calendar.SECOND, 0);
        endDateForRenewal.set(Calendar.MILLISECOND, 0);
        todayDateForRenewal.setTime(currentDate);
        todayDateForRenewal.set(Calendar.HOUR_OF_DAY, 0);
        todayDateForRenewal.set(Calendar.MINUTE, 0);
        todayDateForRenewal.set(Calendar.SECOND, 0);
        todayDateForRenewal.set(Calendar.MILLISECOND, 0);
        return daysBetween(todayDateForRenewal.getTime(), endDateForRenewal.getTime());
    }

    /**
     * Builds the product list from prices already cached by ProductPriceHandler and publishes
     * after each added product, so rows appear one at a time; the loader is dismissed when the
     * loop ends.
     */
    public class GetSubscriptionProductInfoAsync extends AsyncTask<Void, ArrayList<SubscriptionMenuList>, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout manager is set on the main thread before any adapter is attached by
            // onProgressUpdate.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            rvContent.setLayoutManager(layoutManager);
            showLoader("Hold on, Getting subscriptions");
        }

        @Override
        protected void onProgressUpdate(ArrayList<SubscriptionMenuList>... subMenuListUpdated) {
            super.onProgressUpdate(subMenuListUpdated);
            // The first update of a run creates the adapter over the shared subMenuList and shows
            // the restore row; later updates only notify the adapter that already exists.
            if (listItemAdapter == null) {
                listItemAdapter = new ListItemAdapter(mContext, R.layout.subscription_listviewitems, subMenuList);
                rvContent.setAdapter(listItemAdapter);
                llRestoreSubs.setVisibility(View.VISIBLE);
            } else {
                listItemAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The shared list is emptied and the adapter dropped, so the next progress update
            // attaches a fresh adapter to the new contents.
            subMenuList.clear();
            listItemAdapter=null;
            // This local list hides the field of the same name; only SKUs from InAppProductIds are
            // listed.
            ArrayList<String> arrProdIds = InAppProductIds.getAllSubscriptionProductSkuIds(mContext);
            for (int i = 0; i < arrProdIds.size(); i++) {
                String subsInfo = ProductPriceHandler.getInAppSubscriptionproductPrice(mContext, arrProdIds.get(i));
                Utils.Logv("tester_subMenuList", "tester_subMenuList_check" + subMenuList.size());
                // A product with no cached price string is left out of the list.
                if (subsInfo != null) {
                    subMenuList.add(new SubscriptionMenuList(arrProdIds.get(i), subsInfo));
                    publishProgress(subMenuList);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoader();
        }
    }

    /**
     * Inflates the given row layout and binds price, discount and subscribe button for each
     * product; rows for 12-month products are hidden and emptied.
     */
    class ListItemAdapter extends RecyclerView.Adapter<SubsMenuItemViewHolder> {

        private int resourceid;
        private List<SubscriptionMenuList> subMenuList;
        private LayoutInflater inflater;

        ListItemAdapter(Context context, int textViewResourceId,
                               List<SubscriptionMenuList> objects) {
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resourceid = textViewResourceId;
            subMenuList = objects;
        }

        @NonNull
        @Override
        public SubsMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(resourceid, parent, false);
            return new SubsMenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final SubsMenuItemViewHolder holder, int position) {

            // A position past the end of the list leaves the holder as it was.
            if (holder != null && position < subMenuList.size()) {

                final SubscriptionMenuList subscriptionMenuList = subMenuList.get(position);
                // Period "12" rows are collapsed: the container is made GONE and its children
                // removed.
                if(InAppProductIds.getsubPricetype(subscriptionMenuList.getType()).equals("12")) {
                    holder.flItemContainer.setVisibility(View.GONE);
                    holder.flItemContainer.removeAllViews();
                }else {
                    holder.flItemContainer.setVisibility(View.VISIBLE);
                    // Only the first row shows the divider and the about-subscriptions link.
                    if(position == 0) {
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.aboutSubscriptions.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                        holder.aboutSubscriptions.setVisibility(View.GONE);
                    }

                    String typeText, priceText;

                    holder.tvSubsPrice.setTypeFace(4);
                    holder.btnSubscribe.setTypeFace(7);
                    // Key is the product id's last segment after the final "." plus "_" plus the
                    // currency code, e.g. "a.b.monthly" with "USD" gives "monthly_USD"; the stored
                    // value is the price before discount, or null when absent.
                    String shareprefKey=subscriptionMenuList.getType().substring(subscriptionMenuList.getType().lastIndexOf(".") + 1);
                    shareprefKey=shareprefKey+"_"+ProductPriceHandler.getCurrencyCode();
                    String discountPrice = SharedPref.getValueSubscriptions(mContext, shareprefKey, null);
                    priceText = subscriptionMenuList.getPrice().trim();
                    // The first character of the store price is used as the currency symbol before
                    // the stored original price, e.g. "$4.99" with "9.99" gives "<small>$</small>
                    // <b>9.99</b>".
                    String originalPriceText="<small>"+priceText.charAt(0)+"</small> <b>"+discountPrice+"</b>";
                    if (priceText != null) {

                        try {
                            // getNumericalPrice keeps only digits and dots, so "$4.99" becomes
                            // 4.99; a parse failure jumps to the catch and skips the price and
                            // discount texts, but the button is still set.
                            float fPriceVal = getNumericalPrice(priceText);

                            if (InAppProductIds.getsubPricetype(subscriptionMenuList.getType()).equals("1")) {
                                holder.tvFree.setVisibility(View.GONE);
                            } else {
                                holder.tvFree.setVisibility(View.GONE);
                            }

                            // Sets the subscription type
                            typeText = "Only <b>" + priceText + "/" + returnsubscriptionType(subscriptionMenuList.getType()) + "</b>";
                            holder.tvSubsType.setText(Html.fromHtml(typeText));

                            // Set discount and the subscription price
                            if (discountPrice != null) {
                                // Discount is round((1 - current / original) * 100): 4.99 against
                                // 9.99 gives 1 - 0.4995 = 0.5005, shown as "50% OFF" with the
                                // original price struck through; zero or less shows no discount.
                                float f = Float.parseFloat(discountPrice);
                                float diff =1-(fPriceVal/f);
                                int discountInpercentage=Math.round(diff*100f);
                                holder.tvSubsPrice.setText(Html.fromHtml(originalPriceText));
                                if (discountInpercentage > 0) {
                                    holder.tvDiscount.setText(Html.fromHtml("<b>" + discountInpercentage + "% OFF</b>"));
                                    holder.tvSubsPrice.setPaintFlags(holder.tvSubsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                } else {
                                    holder.tvDiscount.setText(Html.fromHtml("<b></b>"));
                                }
                            } else {
                                holder.tvDiscount.setText("");
                                holder.tvSubsPrice.setText("");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Set the button text
                        holder.btnSubscribe.setText(returnsubscriptionButtonType(subscriptionMenuList.getType()));

                        if (InAppProductIds.getsubPricetype(subscriptionMenuList.getType()).equals("1")) {
                            holder.btnSubscribe.setText("Subscribe");
                        }

                        // A click needs network and a logged-in user; otherwise it opens login,
                        // returning here on success. For a logged-in user, pending data for the
                        // product is pushed, and the store purchase starts only when no
                        // subscription is active.
                        holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Utils.checkNetworkAndShowToast(mContext, true)) {
                                    boolean userLogged=MBlurbUtils.mbIsUserLoggedIn(mContext);
                                    if (!userLogged) {
                                        Bundle args = new Bundle();
                                        args.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
                                        CustomBookShelfUtils.showLoginScreen(mContext, args);
                                    } else {
                                        boolean subscriptionActive = isSubscriptionActive();
                                        // pushPeningSubscriptionPurchaseInfo returns true whenever
                                        // pending data exists for the product; when there is none,
                                        // verification is re-run with plain execute.
                                        if (!pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subscriptionMenuList.getType())) {
                                            new VerifyUserSubscriptionAsync().execute();
                                        }

                                        if (!subscriptionActive) {
                                            PurchaseHandler purchaseHandler=new PurchaseHandler((PapyrusBaseLibraryActivity) mContext, subscriptionMenuList.getType());
                                            purchaseHandler.purchaseItem(true);
                                        }

                                        // Checked again after the purchase flow is launched, so
                                        // pending data present for this product at that point is
                                        // pushed too.
                                        pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subscriptionMenuList.getType());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Strips every character other than digits and dots before parsing, so currency symbols
         * and spaces are dropped.
         */
        private float getNumericalPrice(String rawPrice) throws ParseException {
            rawPrice = rawPrice.replaceAll("[^\\d.]", "");
            return Float.parseFloat(rawPrice);
        }

        @Override
        public int getItemCount() {
            return subMenuList.size();
        }
    }

    /**
     * Millisecond difference divided by 86,400,000 and truncated toward zero: 10 days apart gives
     * 10, 36 hours gives 1, and d2 before d1 gives a negative count.
     */
    public int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Fills the banner heading and subheading from About.xml, first from the cached file and then
     * from the server copy when online; the image listener callbacks do nothing.
     */
    public class GetBackgroundDetailsAsync extends AsyncTask<Void, String, String> implements GlideListener {

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // { bannerBgImgPath, bannerBgChecksum, heading, subHeading }
            tvSetheadertxt.setText(values[2]);
            tvSetsubheadertxt.setText(values[3]);
        }

        private boolean isLoadingfirst = true;

        @Override
        protected String doInBackground(Void... voids) {
            String[] subscriptionBannerContent = null;

            // Cached copy of the About content kept in the bookshelf base directory and rewritten
            // after each server fetch.
            String aboutXmlPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + "About.xml";

            InputStream isAboutCont = null;
            try {
                if (FileUtils.fileExists(aboutXmlPath)) {
                    isAboutCont = new FileInputStream(new File(aboutXmlPath));
                    isLoadingfirst = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Online, the cached copy is shown first, then the server copy is shown and saved over
            // it; offline only the cached copy is shown, and with no cache nothing changes.
            if (Utils.checkNetworkStatus(mContext)) {
                if (isAboutCont != null) {
                    subscriptionBannerContent = parseXML(isAboutCont);
                    publishProgress(subscriptionBannerContent);
                }
                InputStream inputStreamAbbtContent = SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID);
                if (inputStreamAbbtContent != null) {
                    // The stream is read into a string once so the same bytes can be both parsed
                    // and written to disk, as a stream can be consumed only once.
                    String strContent = Utils.convertStreamToString(inputStreamAbbtContent);
                    subscriptionBannerContent = parseXML(new ByteArrayInputStream(strContent.getBytes()));
                    publishProgress(subscriptionBannerContent);
                    FileUtils.writeToSDCard(new ByteArrayInputStream(strContent.getBytes()), aboutXmlPath);
                }
            } else {
                if (isAboutCont != null) {
                    subscriptionBannerContent = parseXML(isAboutCont);
                    publishProgress(subscriptionBannerContent);
                }
            }

            return null;
        }

        /**
         * Returns the values of BannerBgImage, BannerBgChecksum, Heading and Subheading in that
         * order, which onProgressUpdate relies on.
         */
        private String[] parseXML(InputStream isContent) {
            String[] subscriptionBannerContent;
            // { bannerBgImgPath, bannerBgChecksum, heading, subHeading };
            subscriptionBannerContent = XMLUtils.getDocNodeValue(isContent, new String[]{"BannerBgImage", "BannerBgChecksum", "Heading", "Subheading"}, false);
            return subscriptionBannerContent;
        }

        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
        }

        @Override
        public void onLoadingComplete(Bitmap bitmap, int width, int height) {
        }
    }

    /**
     * Returns true whenever pending XML exists for the product, even if it is already being
     * pushed, and then resends it through PurchaseHandler with the stored purchase token. Returns
     * false when the stored data is "".
     */
    public boolean pushPeningSubscriptionPurchaseInfo(final PapyrusBaseLibraryActivity activity, String productId) {
        String purchaseInfo = PendingPurchases.getStoreData(mContext, productId);
        boolean flag = false;
        if (!purchaseInfo.equals("")) {
            String subsPeriod = "";
            try {
                // 18 is the length of "<SubscribedPeriod>"; if either tag is missing substring
                // throws and the period stays "".
                subsPeriod = purchaseInfo.substring(purchaseInfo.indexOf("<SubscribedPeriod>") + 18, purchaseInfo.indexOf("</SubscribedPeriod>"));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            flag = true;
            // Skipped while RestoreAsync or another push has the is-pushing flag set for this
            // product.
            if (!PendingPurchases.isPushingData(mContext, productId)) {
                PurchaseHandler purchaseHandler = new PurchaseHandler(activity, productId);
                purchaseHandler.pushDataToServer(purchaseInfo, subsPeriod, productId, "", true, PendingPurchases.getPurchaseToken(mContext, productId));
            }
        }
        return flag;

    }

    /**
     * Reads the database status, falls back to the preference when it is "" or "-1", and returns
     * true only for "1"; every other value, including "0", gives false. Also updates the
     * subscriptionStatus field.
     */
    public boolean isSubscriptionActive() {
        Utils.Logv("Subscription_check", "Subscription_check_isSubscriptionActive");
        subscriptionStatus = getSubscriptionStatus(PapyrusConst.BOOK_SHELF_ID);

        if (subscriptionStatus.equals("") || subscriptionStatus.equalsIgnoreCase("-1")) {
            subscriptionStatus = "" + SharedPref.getSubscriptionStatusPref(mContext);
        }
        boolean status = subscriptionStatus.equalsIgnoreCase(""+ SUBSCRIPTION_STATUS_ACTIVE);
        if(status) {
            return true;
        } else {
            if(subscriptionStatus.equalsIgnoreCase(""+ SUBSCRIPTION_STATUS_INACTIVE)) {
                return false;
            }
            return false;
        }
    }

    /**
     * Takes the verification values [StatusCode, Status, StartDate, ExpiryDate, Message]. ACTIVE
     * saves status 1 and both dates to the preferences and fields; INACTIVE saves status 0. Any
     * other status leaves the preferences alone but still writes status 0 to the row.
     */
    private void insertOrUpdateDB(String[] result) {
        Utils.Logv("Subscription_check", "Subscription_check");
        int status = 0;

        if (result[1].equalsIgnoreCase("ACTIVE")) {
            status = SUBSCRIPTION_STATUS_ACTIVE;
            endDate=result[3];
            startDate = result[2];
            Utils.Logv("Subscription_check", "Subscription_check_active");

            SharedPref.saveSubscriptionStatusPref(mContext,status);
            SharedPref.saveSubscriptionExpiryDatePref(mContext,endDate);
            SharedPref.saveSubscriptionStartDatePref(mContext,startDate);
        } else if (result[1].equalsIgnoreCase("INACTIVE")) {
            Utils.Logv("Subscription_check", "Subscription_check_inactive");
            status = SUBSCRIPTION_STATUS_INACTIVE;
            SharedPref.saveSubscriptionStatusPref(mContext,status);
        }

        // The row is always written with the field dates, which an INACTIVE answer does not
        // change.
        BookShelf bookShelf = new BookShelf();
        bookShelf.setBookShelfId(PapyrusConst.BOOK_SHELF_ID);
        bookShelf.setSubscriptionStatus(status);
        bookShelf.setSubscriptionStartDate(startDate);
        bookShelf.setSubscriptionExpiryDate(endDate);
        long id = -1;

        // An exception is ignored and leaves id at -1, which falls through to the update below.
        try {
            id = bookShelfViewModel.insertBookShelf(bookShelf);
        } catch (Exception e) {
        }

        // Insert failed, the shelf already exists
        if (id < 0) {
            Utils.Logv("Subscription_check", "Subscription_check_update");
            bookShelfViewModel.updateBookShelf(bookShelf);
        }
    }

    /**
     * Starts a new verification whose onPostExecute redraws the panels.
     */
    public void resetSubscriptionView() {
        // Verify user subscription status first
        if (Utils.doExecuteOnExecutor()) {
            new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new VerifyUserSubscriptionAsync().execute();
        }

    }


    /**
     * Asks the server for the current status, stores it on the worker thread, then draws the
     * matching panel on the main thread.
     */
    public class VerifyUserSubscriptionAsync extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            InputStream isVerifyUserSubscription = null;
            String[] subscriptionStatus = null;

            // Offline, no request is made and nothing is stored, so onPostExecute draws the panels
            // from the last saved status.
            if (Utils.checkNetworkStatus(mContext)) {
                isVerifyUserSubscription = SocialLayer.verifySubscrition(MBConst.ACCESS_TOKEN);
            }

            if (isVerifyUserSubscription != null) {
                // Get the status and insert result in DB
                subscriptionStatus = XMLUtils.getDocNodeValue(isVerifyUserSubscription, new String[]{"StatusCode", "Status", "StartDate", "ExpiryDate", "Message"}, false);
                // The database is written before onPostExecute reads it back through
                // isSubscriptionActive.
                insertOrUpdateDB(subscriptionStatus);
            }

            return subscriptionStatus;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            dismissLoader();
            boolean subscriptionStatus = isSubscriptionActive();
            if(subscriptionStatus){
                String startDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
                String expiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);
                if (startDate.equalsIgnoreCase("") || startDate.equalsIgnoreCase("-1")) {
                    startDate = SharedPref.getSubscriptionStartDatePref(mContext);
                }
                if (expiryDate.equalsIgnoreCase("") || expiryDate.equalsIgnoreCase("-1")) {
                    expiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
                }

                rlActiveSubsLayout.setVisibility(View.VISIBLE);
                rlInactiveSubsLayout.setVisibility(View.GONE);

                setSubscriptionInfo(startDate, expiryDate);

            }else{

                rlActiveSubsLayout.setVisibility(View.GONE);
                rlInactiveSubsLayout.setVisibility(View.VISIBLE);
                // When inactive and offline, the product list is not fetched; instead a retry bar
                // offers to fetch it later.
                if (Utils.checkNetworkStatus(mContext)) {
                    if (Utils.doExecuteOnExecutor()) {
                        new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        new GetSubscriptionProductInfoAsync().execute();
                    }
                }
                else
                    reTry(false);

            }
        }
    }



    /**
     * Creates the shared LayoutHeights when absent, then sizes the header image and the top bar to
     * its top-bar height.
     */
    private void configUI() {
        if (PapyrusConst.layoutHeights == null) {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }

        FrameLayout.LayoutParams ivHeaderParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                PapyrusConst.layoutHeights.getTopBarHeight());
        ivHeaderBG.setLayoutParams(ivHeaderParam);
        flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
        tvHeader.setText("Subscription");
    }

    /**
     * A SHELF_BACKGROUND starting with "#" is parsed as a colour; any other value is a file name
     * under the bookshelf base directory, loaded with Glide at screen width.
     */
    private void setUI() {

        BookShelfTheme.SetHeader(ivHeaderBG, null);

        if (BookShelfTheme.SHELF_BACKGROUND != null) {

            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBG.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                File backgroundfile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND);
                GlideLib mBackLib = new GlideLib(mContext, backgroundfile, PapyrusConst.SCREEN_WIDTH, null);

                mBackLib.loadImageInto(ivBG, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap, int imageWidth, int imageHeight) {

                    }
                });
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Lets a layout click handler reach the same back logic.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The && short-circuits, so the about dialog is only looked up when showSubscription is
        // true and a subscription is active. If the dialog was open, it is dismissed and the else
        // branch runs, and finishAffinity closes every activity of the task, as it does when
        // either of the first two checks fails.
        if(mContext.getResources().getBoolean(R.bool.showSubscription) && isSubscriptionActive() && !dissmissAboutSubscriptions()) {
            super.onBackPressed();
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        } else
            finishAffinity();
    }

    /**
     * Removes any fragment tagged "dialog", then shows a StaticDialogFragment with the about
     * layout under that same tag, which dissmissAboutSubscriptions looks up.
     */
    private void showAboutSubscriptions() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        StaticDialogFragment staticDialogFragment = new StaticDialogFragment();
        staticDialogFragment.setLayout(R.layout.layout_about_subscription);
        staticDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private boolean dissmissAboutSubscriptions() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null && prev instanceof StaticDialogFragment) {
            ((StaticDialogFragment) prev).dismiss();
            return true;
        }

        return false;
    }

    Snackbar snackbar;

    /**
     * Shows an indefinite "No internet connection!" bar; RETRY, once online, re-runs verification
     * when the flag is true or the product fetch when false. Still offline, it builds a new bar
     * with the same flag.
     */
    protected void reTry(final boolean isFromVerification) {
        snackbar = Snackbar
                .make(rlparentlayout, "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.checkNetworkStatus(mContext)) {
                            // Verify user subscription status first
                            if(isFromVerification) {
                                if (Utils.doExecuteOnExecutor()) {
                                    new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new VerifyUserSubscriptionAsync().execute();
                                }
                            } else {
                                if (Utils.doExecuteOnExecutor()) {
                                    new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new GetSubscriptionProductInfoAsync().execute();
                                }
                            }

                            if(snackbar != null)
                                snackbar.dismiss();
                        } else
                            reTry(isFromVerification);
                    }
                });

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#99303333"));
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        // Replaces the LENGTH_LONG given to make, so the bar stays until RETRY succeeds.
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }
}
