/*
 * Robolectric tests for PDFActivity, each opening a blank PDF built with PDFBox as Android would
 * for a viewed file. The helper open() sends an ACTION_VIEW Intent with a "BundleExtra" bundle of
 * book id and boolean flags, then lets the main looper run for a second. The checks cover views,
 * toasts, window attributes, "TrackEvent" log lines and bookmark rows. Several tests open the same
 * file twice, so the second launch sees what the first stored, such as last page, bookmarks or
 * brightness. The last test drives DBBookmark on its own.
 */
package com.syrazo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.papertrell.pdfutils.BookmarkData;
import com.papertrell.pdfutils.DBBookmark;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.components.freeflowcontent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode draws pages with real bitmaps, so the first test can compare a page
 * bitmap's width with the screen width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFActivityTest {

    /**
     * Taken from Robolectric for each test; it supplies the files and cache folders and the
     * preferences the tests read.
     */
    private Application app;
    /**
     * Rewritten before every test as a three-page PDF, so counters read "n/3" and reaching the
     * last page takes two page moves.
     */
    private File book;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        book = new File(app.getFilesDir(), "guide.pdf");
        // Three pages: index 2 is the last one, which the reading-finished event and the list
        // highlight are checked against.
        writePdf(book, 3);
    }

    private void writePdf(File file, int pages) throws Exception {
        // The Android port of PDFBox needs its resource loader given a context before a document
        // is built; calling it on every write keeps each test independent of order.
        PDFBoxResourceLoader.init(app);
        // try-with-resources closes the document once it is saved; each new PDPage takes PDFBox's
        // default page size.
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++)
                document.addPage(new PDPage());
            document.save(file);
        }
    }

    /** Opens the reader as Android does for ACTION_VIEW on the file, with the given BundleExtra flags. */
    private ActivityController<PDFActivity> open(File file, String... flags) {
        Bundle bundle = new Bundle();
        // The activity ties the last-read page to this id as well as the file: id "7" on the same
        // file starts at page one in changingPageUpdatesCounterListAndLastReadPage.
        bundle.putString("bookToDisplay", "42");
        // Each flag becomes a true boolean in the bundle, for example "EncryptionEnabled" or
        // "DisableScreenshot"; with no flags only the id is sent.
        for (String flag : flags)
            bundle.putBoolean(flag, true);
        // Both an explicit component and ACTION_VIEW with a file Uri are set, so the activity gets
        // the path the same way a file viewer launch gives it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, PDFActivity.class);
        intent.putExtra("BundleExtra", bundle);
        // setup() runs create, start, resume and makes the window visible before the looper is
        // idled.
        ActivityController<PDFActivity> controller = Robolectric.buildActivity(PDFActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so this advances its clock one second and
        // runs posted and delayed work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The generic return spares callers a cast; a view of another type fails with
     * ClassCastException at the assignment.
     */
    private static <T extends View> T view(PDFActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String counter(PDFActivity activity) {
        // The counter reads "current/total" with a 1-based current page, for example "2/3" after
        // moving to index 1.
        return ((TextView) view(activity, R.id.tvPosition)).getText().toString();
    }

    @Test
    public void opensPdfWithPagesPageListAndCounter() throws Exception {
        PDFActivity activity = open(book).get();
        ViewPager pager = view(activity, R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) view(activity, R.id.lvGuide)).getAdapter().getItemCount());
        assertEquals("1/3", counter(activity));
        // Page 0 is an ImageView holding a BitmapDrawable rendered to the full screen width in
        // pixels.
        BitmapDrawable page = (BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, page.getBitmap().getWidth());

        // a file name with no extension, in a folder whose name has a dot
        File noExtension = new File(app.getFilesDir(), "v1.0/guide");
        // The folder "v1.0" holds the only dot in the path, and the two-page count "1/2" shows the
        // file was read without relying on an extension.
        noExtension.getParentFile().mkdirs();
        writePdf(noExtension, 2);
        assertEquals("1/2", counter(open(noExtension).get()));
    }

    @Test
    public void absentOrEmptyFileOpensNothing() throws Exception {
        File empty = new File(app.getFilesDir(), "empty.pdf");
        // A zero-byte file and a missing file are both expected to leave the pager with no adapter
        // and hide the page-list handle.
        empty.createNewFile();
        for (File file : new File[]{new File(app.getFilesDir(), "absent.pdf"), empty}) {
            PDFActivity activity = open(file).get();
            assertNull(((ViewPager) view(activity, R.id.viewpager)).getAdapter());
            assertEquals(View.GONE, view(activity, R.id.vGuide).getVisibility());
        }
    }

    private void encrypt(File plain, File encrypted) throws Exception {
        // Constructing EncryptDecryptUtils is relied on to leave a Base64 "book_key" in the
        // "<package>.encryption" preferences, which the next line reads; the object itself is not
        // used.
        new EncryptDecryptUtils(app);
        String key = app.getSharedPreferences(app.getPackageName() + ".encryption", Context.MODE_PRIVATE).getString("book_key", null);
        // The output is a random 12-byte IV followed by the GCM ciphertext with its 16-byte tag,
        // so a PDF of N bytes becomes 12 + N + 16 bytes.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        try (FileOutputStream out = new FileOutputStream(encrypted)) {
            out.write(iv);
            out.write(cipher.doFinal(Files.readAllBytes(plain.toPath())));
        }
    }

    @Test
    public void encryptedBookIsDecryptedIntoTheCacheAndRemovedOnClose() throws Exception {
        File encrypted = new File(app.getFilesDir(), "secret.pdf");
        encrypt(book, encrypted);
        ActivityController<PDFActivity> controller = open(encrypted, "EncryptionEnabled");
        assertEquals("1/3", counter(controller.get()));
        File temp = new File(app.getCacheDir(), "temp.pdf");
        // While the book is open its decrypted copy sits at cache/temp.pdf; destroying the
        // activity must delete it.
        assertTrue(temp.exists());
        controller.pause().stop().destroy();
        assertFalse(temp.exists());
    }

    @Test
    public void bookThatDoesNotDecryptShowsError() throws Exception {
        File encrypted = new File(app.getFilesDir(), "secret.pdf");
        encrypt(book, encrypted);
        byte[] data = Files.readAllBytes(encrypted.toPath());
        // Byte 20 lies past the 12-byte IV, inside the ciphertext, so flipping one bit makes the
        // GCM tag check fail instead of yielding altered pages.
        data[20] ^= 1;
        Files.write(encrypted.toPath(), data);
        PDFActivity activity = open(encrypted, "EncryptionEnabled").get();
        assertEquals("Some error occurred.", ShadowToast.getTextOfLatestToast());
        // A failed decryption must not leave a partial temp.pdf behind or set up the pager.
        assertFalse(new File(app.getCacheDir(), "temp.pdf").exists());
        assertNull(((ViewPager) view(activity, R.id.viewpager)).getAdapter());
        // a plain file is no encrypted book either
        open(book, "EncryptionEnabled");
        assertEquals("Some error occurred.", ShadowToast.getTextOfLatestToast());
    }

    private static boolean reported(String action) {
        // ShadowLog keeps every Log call; tracking events are logged under "TrackEvent" with an
        // "eventAction=" field that this matches by substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackEvent")) {
            if (item.msg.contains("eventAction=" + action))
                return true;
        }
        return false;
    }

    @Test
    public void changingPageUpdatesCounterListAndLastReadPage() {
        PDFActivity activity = open(book).get();
        ViewPager pager = view(activity, R.id.viewpager);
        RecyclerView list = view(activity, R.id.lvGuide);
        // The pager's page-change listener runs synchronously here, so the counter is already
        // "2/3" without idling.
        pager.setCurrentItem(1);
        assertEquals("2/3", counter(activity));
        // Reaching page two of three must not report the book as finished.
        assertFalse(reported("Finished Reading The Title"));
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", counter(activity));
        assertTrue(reported("Finished Reading The Title"));
        // measure(0, 0) passes UNSPECIFIED specs, and the 400×2000 layout gives room for all three
        // rows, so each position has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        int highlight = app.getResources().getColor(R.color.apptheme_color);
        // The current page's row (index 2) gets the theme colour; other rows get a ColorDrawable
        // of colour 0.
        assertEquals(highlight, ((android.graphics.drawable.ColorDrawable) list.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());

        // the same book returns to that page; the same file under another title does not
        assertEquals(2, ((ViewPager) view(open(book).get(), R.id.viewpager)).getCurrentItem());
        Bundle other = new Bundle();
        other.putString("bookToDisplay", "7");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book), app, PDFActivity.class).putExtra("BundleExtra", other);
        PDFActivity otherTitle = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        idle();
        assertEquals(0, ((ViewPager) view(otherTitle, R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void bookmarkButtonTogglesBookmarkOfCurrentPage() {
        PDFActivity activity = open(book).get();
        ViewPager pager = view(activity, R.id.viewpager);
        ImageButton bookmark = view(activity, R.id.bookMarkButton);
        bookmark.performClick();
        assertEquals("Page 1 bookmark added", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_bookmark_after, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(1);
        assertEquals(R.drawable.ic_action_bookmark_before, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0);

        // the book opens again on its bookmarked first page, where no page change fires
        PDFActivity reopened = open(book).get();
        ImageButton reopenedBookmark = view(reopened, R.id.bookMarkButton);
        assertEquals(R.drawable.ic_action_bookmark_after, shadowOf(reopenedBookmark.getDrawable()).getCreatedFromResId());
        RecyclerView list = view(reopened, R.id.lvGuide);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which marks bookmarked rows:
        // row 0 has one, row 1 none.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView).getCompoundDrawables()[2] != null);
        assertNull(((TextView) list.findViewHolderForAdapterPosition(1).itemView).getCompoundDrawables()[2]);

        reopenedBookmark.performClick();
        assertEquals(R.drawable.ic_action_bookmark_before, shadowOf(reopenedBookmark.getDrawable()).getCreatedFromResId());
        // Bookmarks are stored under the file's absolute path; clearing the only one leaves that
        // path with no rows.
        assertTrue(new DBBookmark(app).open().getAllFormPath(book.getAbsolutePath()).isEmpty());
    }

    /**
     * Depth-first search that returns the first SeekBar in child order, or null when the tree has
     * none.
     */
    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar)
            return (SeekBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void brightnessBarSetsWindowBrightnessNeverBelowFiveAndKeepsIt() {
        PDFActivity activity = open(book).get();
        view(activity, R.id.brightnessButton).performClick();
        idle();
        // The brightness popup is added as its own window, so it is the last view in the shadow
        // window manager's list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        SeekBar seekBar = findSeekBar(popup);
        // a finger drag across the popup, 70% of its width in
        long now = android.os.SystemClock.uptimeMillis();
        float y = popup.getHeight() / 2f;
        // A press at 70% of the popup's width sets progress near 70; the 5-point tolerance allows
        // for padding, and brightness follows as progress/100, for example 70 → 0.70.
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, popup.getWidth() * 0.7f, y, 0));
        assertEquals(70, seekBar.getProgress(), 5);
        assertEquals(seekBar.getProgress() / 100f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // Releasing at x = 0 drags progress to 0, but the window brightness is expected at 0.05
        // rather than 0.
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(0.05f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        // A new launch applies the stored 0.05 brightness without the popup being touched.
        assertEquals(0.05f, open(book).get().getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void tapsToggleControlsAndPageList() {
        PDFActivity activity = open(book).get();
        View top = view(activity, R.id.fltoplayout);
        ViewPager pager = view(activity, R.id.viewpager);
        // The top controls start hidden; each tap on a page toggles them, and idling lets their
        // posted changes run.
        assertEquals(View.INVISIBLE, top.getVisibility());
        pager.getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        pager.getChildAt(0).performClick();
        idle();
        assertEquals(View.INVISIBLE, top.getVisibility());

        RecyclerView list = view(activity, R.id.lvGuide);
        view(activity, R.id.vGuide).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        // Tapping list row 2 moves the pager to index 2, the same page.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        view(activity, R.id.vGuide).performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void disableScreenshotSecuresWindowAndClosingReportsTime() {
        ActivityController<PDFActivity> controller = open(book, "DisableScreenshot");
        // With "DisableScreenshot" the window gets FLAG_SECURE; the time-spent event is logged
        // only once the activity is destroyed.
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertFalse(reported("Time spent on title"));
        controller.pause().stop().destroy();
        assertTrue(reported("Time spent on title"));
        // The secure flag is not kept between launches: a launch without the flag clears it.
        assertEquals(0, open(book).get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void bookmarkStoreKeepsPagesPerFile() {
        DBBookmark db = new DBBookmark(app).open();
        // Bookmarks are stored per path and page; page 4 is stored for both files, and "/a.pdf"
        // gets page 4 before page 1.
        db.addBookmark("/a.pdf", "a.pdf", 4, "-", "1");
        db.addBookmark("/a.pdf", "a.pdf", 1, "-", "2");
        db.addBookmark("/b.pdf", "b.pdf", 4, "-", "3");
        assertTrue(db.isMarkFormPath("/a.pdf", 4));
        assertFalse(db.isMarkFormPath("/a.pdf", 2));
        List<Integer> pages = new ArrayList<>();
        for (BookmarkData data : db.getAllFormPath("/a.pdf"))
            pages.add(data.page);
        // getAllFormPath returns pages in ascending order, 1 then 4, not in the order they were
        // added.
        assertEquals(List.of(1, 4), pages);
        db.deleteBookmarkFromPath("/a.pdf", 4);
        assertFalse(db.isMarkFormPath("/a.pdf", 4));
        // Deleting page 4 of "/a.pdf" leaves page 4 of "/b.pdf" in place.
        assertTrue(db.isMarkFormPath("/b.pdf", 4));
        db.close();
    }
}
