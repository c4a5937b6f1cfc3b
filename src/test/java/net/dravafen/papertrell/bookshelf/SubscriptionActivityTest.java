/*
 * Robolectric tests for SubscriptionActivity, backed by a BookShelfService whose URL setUp saves
 * as "ServerUrl" in the "papertrell" preferences. Each test first sets up its state: stored
 * settings, access token, network, service answers, pending purchases or the in-app purchase. It
 * then opens a fresh activity through start(), which calls settle() so background tasks and
 * main-looper work end before the checks. setUp forces the default time zone to UTC and clears the
 * monthly purchase; tearDown stops the service and restores the zone. The tests cover the price
 * list, days left and their storage, the offline fallback, the banner cache, subscribe and restore
 * flows, pending pushes, links and back handling.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.customviews.StaticDialogFragment;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.StoreActivity;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.sociallayer.AboutActivity;
import net.dravafen.papertrell.sociallayer.LoginActivity;
import net.dravafen.papertrell.stubs.BookShelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.dravafen.papertrell.Settle.settle;
import static net.dravafen.papertrell.Settle.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * The monthly product id, used as the in-app purchase key, the pending-purchase key and inside
     * SUBSCRIPTION_INFO.
     */
    private static final String MONTHLY = "net.dravafen.papertrell.subscription.monthly";
    /**
     * The purchase XML stored as pending; tests compare what the service received with this exact
     * string.
     */
    private static final String SUBSCRIPTION_INFO = "<SubscriptionInfo><SubscriptionIdentifier>" + MONTHLY
            + "</SubscriptionIdentifier><SubscribedPeriod>1</SubscribedPeriod></SubscriptionInfo>";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the last factor is long, so day offsets such as 60 × DAY
     * are computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    private BookShelfService service;
    private SharedPreferences settings;
    /**
     * The default zone in effect before setUp, put back in tearDown so other tests are not left in
     * UTC.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        timeZone = TimeZone.getDefault();
        // In UTC, day() and the activity's date formatting agree on the calendar day, so
        // "03/01/2025" reads as "Sat 01 Mar 2025".
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        service = new BookShelfService();
        settings = app.getSharedPreferences("papertrell", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the activity sees the URL as soon as it is created.
        settings.edit().putString("ServerUrl", service.getUrl()).commit();
        // Resets the monthly purchase to none before each test, so restore finds nothing unless a
        // test sets one.
        InAppPurchase.getInstance().setPurchase(MONTHLY, null);
    }

    @After
    public void tearDown() {
        service.stop();
        TimeZone.setDefault(timeZone);
    }

    private void signIn() {
        // A non-empty "AccessToken" counts as signed in; "token-1" is the token the service's
        // setSubscription answers are keyed on.
        settings.edit().putString("AccessToken", "token-1").commit();
    }

    private void network(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means an active Wi-Fi network in the CONNECTED state; not connected means no
        // active network at all.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }


    private ActivityController<SubscriptionActivity> start() throws InterruptedException {
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        // Without settle() the service call and its result would still be pending when the test
        // inspects views.
        settle();
        return controller;
    }

    private SubscriptionActivity open() throws InterruptedException {
        return start().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(SubscriptionActivity activity, int position) {
        // Only holders laid out on screen are found; a row outside the list gives null here and a
        // NullPointerException.
        return ((RecyclerView) activity.findViewById(R.id.rvContent)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String day(long time) {
        // Formats in the default zone, UTC after setUp, as "MM/dd/yyyy"; for example time 0 gives
        // "01/01/1970".
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        return format.format(new Date(time));
    }

    @Test
    public void inactiveShowsPricedSubscriptionsWithDiscount() throws Exception {
        // With 9.98 stored as the monthly USD price and the offer at $4.99, the row shows "50%
        // OFF", since 4.99 is half of 9.98, and 9.98 struck through.
        settings.edit().putString("monthly_USD", "9.98").commit();
        SubscriptionActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlActiveSubs).getVisibility());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvContent)).getAdapter().getItemCount());
        View monthly = row(activity, 0);
        assertEquals("Only $4.99/month", text(monthly, R.id.tvSubsType));
        assertEquals("Subscribe", text(monthly, R.id.btnSubscribe));
        assertEquals("50% OFF", text(monthly, R.id.tvDiscount));
        TextView originalPrice = monthly.findViewById(R.id.tvSubsPrice);
        assertEquals("$ 9.98", originalPrice.getText().toString());
        assertTrue((originalPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View quarterly = row(activity, 1);
        assertEquals("Start 3 Months Subscription", text(quarterly, R.id.btnSubscribe));
        assertEquals("", text(quarterly, R.id.tvDiscount));
        assertEquals("Only $4.99/6 months", text(row(activity, 2), R.id.tvSubsType));
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.rvContent)).getAdapter();
        // Row 3 may lie outside the laid-out list, so a holder is created and bound by hand to
        // check that the yearly item is hidden.
        RecyclerView.ViewHolder yearly = adapter.createViewHolder((RecyclerView) activity.findViewById(R.id.rvContent), 0);
        adapter.bindViewHolder(yearly, 3);
        assertEquals(View.GONE, yearly.itemView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRestoreSubs).getVisibility());
    }

    @Test
    public void activeShowsDaysLeftAndIsStored() throws Exception {
        signIn();
        long today = System.currentTimeMillis();
        // Start 30 days ago and expiry 60 days ahead, so the screen must show "60" days left.
        service.setSubscription("token-1", day(today - 30 * DAY), day(today + 60 * DAY));
        SubscriptionActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlActiveSubs).getVisibility());
        assertEquals("60", text(activity.getWindow().getDecorView(), R.id.tvDays));
        // The expected date goes through the same "MM/dd/yyyy" string the service returns, then is
        // formatted as "EEE dd MMM yyyy".
        assertEquals("Expires on " + new SimpleDateFormat("EEE dd MMM yyyy").format(new SimpleDateFormat("MM/dd/yyyy").parse(day(today + 60 * DAY))),
                text(activity.getWindow().getDecorView(), R.id.tvExpiresOn));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvDescription).startsWith("You've successfully subscribed for 3 month(s) starting from "));
        // The service's answer is kept in two places: the shelf's BookShelf row (status 1 and
        // expiry) and the preferences (status and start date).
        BookShelf row = new BookShelfViewModel(app).getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
        assertEquals(1, row.getSubscriptionStatus());
        assertEquals(day(today + 60 * DAY), row.getSubscriptionExpiryDate());
        assertEquals(1, settings.getInt("SubscriptionStatus", -1));
        assertEquals(day(today - 30 * DAY), settings.getString("SubscriptionStartDate", ""));

        // the shelf's row exists: the next answer updates it
        service.setSubscription("token-1", "03/01/2025", "03/01/2025");
        activity = open();
        assertEquals("03/01/2025", new BookShelfViewModel(app).getBookShelfByID(PapyrusConst.BOOK_SHELF_ID).getSubscriptionStartDate());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tvDays));
        assertEquals("Your subscription expired on Sat 01 Mar 2025", text(activity.getWindow().getDecorView(), R.id.tvDescription));
    }

    @Test
    public void offlineTheStoredStatusDecides() throws Exception {
        // Offline, a stored status of 1 with its dates is enough to show the active view, and no
        // request reaches the service.
        settings.edit().putInt("SubscriptionStatus", 1).putString("SubscriptionStartDate", "01/01/2025").putString("SubscriptionExpiryDate", "04/01/2025").commit();
        network(false);
        SubscriptionActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlActiveSubs).getVisibility());
        assertTrue(service.requests.isEmpty());

        // With a stored status of 0 offline, the inactive view shows with a RETRY snackbar; once
        // the network is back, a retry loads the four rows.
        settings.edit().putInt("SubscriptionStatus", 0).commit();
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
        View decor = activity.getWindow().getDecorView();
        assertEquals("No internet connection!", text(decor, com.google.android.material.R.id.snackbar_text));
        TextView retry = decor.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        network(true);
        retry.performClick();
        settle();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvContent)).getAdapter().getItemCount());
    }

    @Test
    public void bannerDetailsAreFetchedAndCached() throws Exception {
        String about = "<About><BannerBgImage>banner.png</BannerBgImage><Heading>Read more</Heading><Subheading>Every book, one price</Subheading></About>";
        // The banner details are served for bookshelf id "1"; the activity caches them as
        // About.xml in the bookshelf folder and shows the heading and subheading.
        service.setAbout("1", about);
        View decor = open().getWindow().getDecorView();
        File cached = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, "About.xml");
        assertEquals(about, new String(Files.readAllBytes(cached.toPath())));
        assertTrue(decor.findViewById(R.id.tvSetheadertxt).isShown());
        assertEquals("Read more", text(decor, R.id.tvSetheadertxt));
        assertEquals("Every book, one price", text(decor, R.id.tvSetsubheadertxt));

        network(false);
        // Clearing the recorded requests before an offline reopen proves the banner then comes
        // only from the cached file.
        service.requests.clear();
        decor = open().getWindow().getDecorView();
        assertTrue(service.requests.isEmpty());
        assertEquals(about, new String(Files.readAllBytes(cached.toPath())));
        assertEquals("Read more", text(decor, R.id.tvSetheadertxt));
        assertEquals("Every book, one price", text(decor, R.id.tvSetsubheadertxt));
    }

    @Test
    public void subscribeButtonChecksNetworkSignInThenBuys() throws Exception {
        SubscriptionActivity activity = open();
        View subscribe = row(activity, 0).findViewById(R.id.btnSubscribe);
        // Offline, the subscribe button shows a toast; online but signed out, it starts
        // LoginActivity.
        network(false);
        subscribe.performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        network(true);
        subscribe.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        activity = open();
        // A pending purchase stored before the click is pushed to the service while StoreActivity
        // is started for a result, and its stored data is cleared to "".
        PendingPurchases.storeData(app, MONTHLY, SUBSCRIPTION_INFO, null);
        row(activity, 0).findViewById(R.id.btnSubscribe).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), purchase.intent.getComponent().getClassName());
        settle();
        assertTrue(service.purchaseInfos.contains(SUBSCRIPTION_INFO));
        assertEquals("", PendingPurchases.getStoreData(app, MONTHLY));

        // the store ends unpaid: the status stays inactive
        shadowOf(activity).receiveResult(purchase.intent, android.app.Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
        assertEquals(0, settings.getInt("SubscriptionStatus", -1));
    }

    @Test
    public void pendingPurchaseIsNotPushedTwiceAtOnce() throws Exception {
        signIn();
        SubscriptionActivity activity = open();
        PendingPurchases.storeData(app, MONTHLY, SUBSCRIPTION_INFO, null);
        // the second push, right after the first as one click makes them, sends nothing more
        assertTrue(activity.pushPeningSubscriptionPurchaseInfo(activity, MONTHLY));
        assertTrue(activity.pushPeningSubscriptionPurchaseInfo(activity, MONTHLY));
        settle();
        assertEquals(java.util.List.of(SUBSCRIPTION_INFO), service.purchaseInfos);
        assertEquals("", PendingPurchases.getStoreData(app, MONTHLY));
        assertFalse(PendingPurchases.isPushingData(app, MONTHLY));
        assertFalse(activity.pushPeningSubscriptionPurchaseInfo(activity, "net.dravafen.papertrell.subscription.yearly"));
    }

    @Test
    public void restoreSendsStorePurchasesToTheService() throws Exception {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.btnRestoreSubs).performClick();
        // Signed out, restore starts LoginActivity and keeps this screen open.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        signIn();
        activity = open();
        activity.findViewById(R.id.btnRestoreSubs).performClick();
        settle();
        assertEquals("No subscriptions found", ShadowToast.getTextOfLatestToast());
        // Signed in with no store purchase, restore reports none found but still sets
        // RESTORED_SUBSCRIPTION.
        assertTrue(settings.getBoolean("RESTORED_SUBSCRIPTION", false));

        // From the store purchase's JSON, purchaseToken becomes VerificationReceipt and orderId
        // becomes TransactionId; ExpiryDateUTC is sent empty and SubscribedPeriod as 1.
        InAppPurchase.getInstance().setPurchase(MONTHLY, "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"pt-1\",\"acknowledged\":false}");
        activity.findViewById(R.id.btnRestoreSubs).performClick();
        settle();
        assertEquals("Successfully restored.", ShadowToast.getTextOfLatestToast());
        String sent = service.purchaseInfos.get(0);
        assertTrue(sent.contains("<SubscriptionIdentifier>" + MONTHLY + "</SubscriptionIdentifier>"));
        assertTrue(sent.contains("<VerificationReceipt>pt-1</VerificationReceipt><ExpiryDateUTC></ExpiryDateUTC><SubscribedPeriod>1</SubscribedPeriod><TransactionId>GPA.1</TransactionId>"));
        assertEquals("", PendingPurchases.getStoreData(app, MONTHLY));
    }

    /**
     * Scrolls the view into the window as a user would, and checks that it then shows whole.
     */
    private static View scrollTo(View view) throws InterruptedException {
        // immediate = true asks the scrolling parents to jump rather than animate; the view must
        // already be laid out, since its own size gives the rectangle.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        Rect shown = new Rect();
        // Visible means the on-screen rectangle exists and is as tall as the view, so a partly
        // clipped link fails.
        assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        return view;
    }

    @Test
    public void termsPrivacyAndAboutSubscriptions() throws Exception {
        // Terms opens AboutActivity with nodeValue 2 and privacy with 3; nodeValue 2 shows the
        // second Page element, "Terms of use" with its content.
        service.setAbout("1", "<About><Page><Title>About</Title></Page><Page><Title>Terms of use</Title><Content>Be kind.</Content></Page></About>");
        SubscriptionActivity activity = open();
        scrollTo(activity.findViewById(R.id.tvtermsnconditions)).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(2, terms.getIntExtra("nodeValue", 0));
        scrollTo(activity.findViewById(R.id.tvprivacypolicy)).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("nodeValue", 0));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, terms).setup().get();
        settle();
        // The About page's text is the first child of the first view under the content frame.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Terms of use\n\nBe kind.", ((TextView) page.getChildAt(0)).getText().toString().trim());

        activity.findViewById(R.id.aboutSubsInfo).performClick();
        settle();
        // The subscription info opens a StaticDialogFragment tagged "dialog", titled "About
        // subscriptions" in its first child.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof StaticDialogFragment);
        assertTrue(((StaticDialogFragment) dialog).getDialog().isShowing());
        assertEquals("About subscriptions", ((TextView) ((android.view.ViewGroup) dialog.getView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void loginLinkAndBack() throws Exception {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.tvLogin).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told which activity to start on success, by canonical class name,
        // and this screen finishes.
        assertEquals(SubscriptionActivity.class.getCanonicalName(), login.getStringExtra("startActivityOnSuccess"));
        assertTrue(activity.isFinishing());

        // inactive: back closes the task
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Inactive, back finishes the screen with the next_activity_in_1 enter animation.
        assertEquals(R.animator.next_activity_in_1, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        signIn();
        service.setSubscription("token-1", "01/01/2025", "01/01/2035");
        activity = open();
        activity.findViewById(R.id.aboutSubsInfo).performClick();
        settle();
        // Active with the info dialog open, back still finishes with next_activity_in_1.
        activity.onBackPressed();
        assertEquals(R.animator.next_activity_in_1, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Active with no dialog, back finishes with next_activity_in_2 instead.
        assertEquals(R.animator.next_activity_in_2, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
