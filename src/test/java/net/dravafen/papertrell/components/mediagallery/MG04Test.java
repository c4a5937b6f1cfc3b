/*
 * Robolectric tests for the MG04 media gallery. Each test writes a component XML into the current
 * book's folder, opens the gallery through a base activity's startComponent, and checks what the
 * user sees and starts: the header, the sorted rows, playback intents, downloads, swipe-to-delete
 * and the move of SAS downloads into the book. setUp resets static download and broadcast state so
 * one test's queues and receivers cannot reach the next. It then serves two generated WAV files
 * from a local BookShelfService and reports a validated internet network. Playback is checked by
 * building PlayerActivity from the intent a row tap starts; downloads are checked through toasts
 * and per-file status preferences.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.syrazo.PDFActivity;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.exo.videoplayer.PlayerActivity;
import net.dravafen.papertrell.exoplayer.DemoUtil;
import net.dravafen.papertrell.stubs.BookShelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.dravafen.papertrell.Settle.settle;
import static net.dravafen.papertrell.Settle.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric each test gets a fresh Application, but static fields in the gallery classes
 * keep their values across tests, which is why setUp resets them by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class MG04Test {

    private Application app;
    /**
     * Local HTTP host for the media folder; every item's downloadUrl points at it, and tests stop
     * it to prove playback comes from the cache.
     */
    private BookShelfService host;
    /**
     * Folder the host serves; tests delete files here to make a download fail.
     */
    private File media;
    /**
     * Folder of the current book, books/book1, matching CURRENT_BOOK_ID set in open(); the XML,
     * title image, subtitles and already-present media go here.
     */
    private File book;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the gallery's download state and media pieces are statics that outlive an app
        for (String queue : new String[]{"activeDownloads", "mapPendingDownloadObject", "pendingDownloads", "mapHolderViews", "mapDownloadSharedPreferences"}) {
            // Each named field must be either a Map or a Collection; any other type would fail the
            // cast in the else branch.
            Object value = ReflectionHelpers.getStaticField(AudioVideoListAdapter.class, queue);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else ((Collection<?>) value).clear();
        }
        // Nulled so the download tracker, cache and database are rebuilt for this test's
        // Application and files directory rather than reused from an earlier one.
        for (String piece : new String[]{"downloadTracker", "downloadCache", "databaseProvider"})
            ReflectionHelpers.setStaticField(DemoUtil.class, piece, null);
        book = new File(app.getFilesDir(), "books/book1");
        book.mkdirs();
        media = new File(app.getFilesDir(), "host");
        media.mkdirs();
        writeWav(new File(media, "alpha.wav"));
        writeWav(new File(media, "beta.wav"));
        // Dropping the LocalBroadcastManager singleton gives each test a manager with no receivers
        // registered by galleries from earlier tests.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        host = new BookShelfService();
        host.serveMedia(media);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = NetworkCapabilities.Builder.withoutDefaultCapabilities()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
        // An active network with INTERNET and VALIDATED is what lets download clicks proceed;
        // downloadNeedsNetworkAndHttp removes it again to get the offline toast.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        // Stops the host so its server does not keep running into the next test.
        host.stop();
    }

    /** Half a second of 8 kHz mono 16-bit PCM. */
    private static void writeWav(File file) throws IOException {
        // The 44-byte RIFF header is followed by 4000 samples × 2 bytes = 8000 data bytes, so the
        // RIFF size is 36 + 8000 = 8036 and the byte rate is 8000 × 2 = 16000.
        int samples = 4000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // A sine of amplitude 8000 with a period of 2π × 3 ≈ 18.85 samples, about 424 Hz at 8 kHz,
        // so the player has real audio to decode.
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * Math.sin(i / 3.0)));
        Files.write(file.toPath(), wav.array());
    }

    /**
     * Builds one content element: url is the bare file name, and downloadUrl is the host URL plus
     * "media/" plus that name. Its duration of 95 seconds is shown as "1:35".
     */
    private String item(String name, String caption, String extra) {
        return "<content url=\"" + name + "\" downloadUrl=\"" + host.getUrl() + "media/" + name + "\" caption=\"" + caption + "\" duration=\"95\">" + extra + "</content>";
    }

    /**
     * properties is a ";"-separated list of Key=Value pairs, e.g. "Title=Spring" becomes <property
     * name="Title" value="Spring"/>. An empty string splits to a single "" and adds nothing. A
     * value containing "=" would be cut at the second "=".
     */
    private String gallery(String properties, String groups) {
        StringBuilder xml = new StringBuilder("<sections><section name=\"ComponentProperties\"><properties>"
                + "<property name=\"Content\" value=\"/sections/section[@name='Content']\"/>");
        for (String property : properties.split(";")) {
            if (!property.isEmpty())
                xml.append("<property name=\"").append(property.split("=")[0]).append("\" value=\"").append(property.split("=")[1]).append("\"/>");
        }
        return xml.append("</properties></section><section name=\"Content\"><groups>").append(groups).append("</groups></section></sections>").toString();
    }

    private String twoItems() {
        // Beta is listed before Alpha, so rows shown as Alpha then Beta prove the gallery sorts.
        // Only Alpha carries an Action, so only row 0 gets the action button.
        return "<group name=\"Week 1\">" + item("beta.wav", "Beta", "") + item("alpha.wav", "Alpha", "<property name=\"Action\" value=\"com.syrazo.PDFActivity\"/>") + "</group>";
    }



    /** Writes the component XML into the current book and starts the gallery through startComponent. */
    private ActivityController<MG04> galleryController;

    /**
     * The built controller is kept in galleryController so a test can drive the last opened
     * gallery's lifecycle. settle() lets the gallery's asynchronous loading finish before the
     * views are read.
     */
    private MG04 open(String xml) throws Exception {
        PapyrusBaseLibraryActivity caller = themed(Robolectric.buildActivity(PapyrusBaseLibraryActivity.class)).setup().get();
        PapyrusConst.CURRENT_BOOK_ID = "book1";
        Files.write(new File(book, "gallery.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("XmlFile", "gallery.xml");
        caller.startComponent(caller, MG04.class.getName(), bundle, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The started intent must carry the XML file name under the extra key "instnaceId",
        // spelled as the gallery reads it.
        assertEquals("gallery.xml", intent.getStringExtra("instnaceId"));
        galleryController = themed(Robolectric.buildActivity(MG04.class, intent)).setup();
        settle();
        return galleryController.get();
    }

    /** The app's theme, also where a test runs under another Application. */
    private static <T extends Activity> ActivityController<T> themed(ActivityController<T> controller) {
        // The theme is set before setup() runs onCreate, because it must be in place before the
        // layout is inflated.
        controller.get().setTheme(net.dravafen.papertrell.R.style.AppTheme);
        return controller;
    }

    private static View row(Activity gallery, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so this only
        // works for rows the RecyclerView has bound.
        return ((RecyclerView) gallery.findViewById(R.id.rlContent)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static AudioVideoListAdapter adapter(MG04 gallery) {
        return (AudioVideoListAdapter) ((RecyclerView) gallery.findViewById(R.id.rlContent)).getAdapter();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int arrow(MG04 gallery) {
        // Robolectric's shadow tells which drawable resource the back button's image was created
        // from; the header text colour decides black or white.
        return shadowOf(((android.widget.ImageButton) gallery.findViewById(R.id.ibBack)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensComponentWithHeaderAndSortedRows() throws Exception {
        try (FileOutputStream png = new FileOutputStream(new File(book, "head.png"))) {
            // An 8×8 PNG named by TitleImage; the header image is loaded asynchronously, hence the
            // waitFor below.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        MG04 gallery = open(gallery("HeaderText=Lectures;Title=Spring;SubTitle=Weekly talks;HeaderTextColor=#202020;CaptionForeColor=#FF0000;TitleImage=head.png",
                twoItems()));
        assertEquals("Lectures", text(gallery.getWindow().getDecorView(), R.id.txtHeader));
        assertEquals("Spring", text(gallery.getWindow().getDecorView(), R.id.tvSubTitle));
        assertEquals("Weekly talks", text(gallery.getWindow().getDecorView(), R.id.tvDescription));
        assertEquals("Videos (2)", text(gallery.getWindow().getDecorView(), R.id.tvCount));
        assertEquals(R.drawable.black_arrow, arrow(gallery));
        waitFor(() -> ((android.widget.ImageView) gallery.findViewById(R.id.ivTitileBackgroundImage)).getDrawable() != null);
        assertEquals("Alpha", text(row(gallery, 0), R.id.tvCaption));
        // CaptionForeColor #FF0000 is expected back as 0xFFFF0000, the same red with full alpha.
        assertEquals(0xFFFF0000, ((TextView) row(gallery, 0).findViewById(R.id.tvCaption)).getCurrentTextColor());
        assertEquals("Beta", text(row(gallery, 1), R.id.tvCaption));
        assertEquals("1:35", text(row(gallery, 1), R.id.tvDuration));

        assertEquals(R.drawable.white_arrow, arrow(open(gallery("HeaderTextColor=#FFFFFF", twoItems()))));

        // calculateTime(3725) gives "1:2:5", since 3725 s = 1 h 2 min 5 s and fields are not
        // zero-padded; 45 gives "0:45".
        assertEquals("1:2:5 0:45 1:0:0", String.join(" ", new String[]{adapter(gallery).calculateTime(3725), adapter(gallery).calculateTime(45),
                adapter(gallery).calculateTime(90000)}));

        // A group with no content shows the empty text and hides the list entirely.
        MG04 empty = open(gallery("", "<group name=\"Week 2\"/>"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rlContent).getVisibility());
    }

    @Test
    public void rowTapPlaysThatItem() throws Exception {
        MG04 gallery = open(gallery("", twoItems()));
        row(gallery, 1).findViewById(R.id.llContentView).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("PLAY_POSITION", -1));
        Player player = play(play);
        // With streaming allowed, the tapped item plays straight from the host URL.
        assertEquals(host.getUrl() + "media/beta.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());

        // streaming off: only what is on storage plays, through the local video server
        Files.copy(new File(media, "alpha.wav").toPath(), new File(book, "alpha.wav").toPath());
        gallery = open(gallery("AllowStreamFromServer=false", twoItems()));
        row(gallery, 1).findViewById(R.id.llContentView).performClick();
        // With streaming off, an item that is neither downloaded nor in the book only raises this
        // toast and starts nothing.
        assertEquals("You Need to download first before playing", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        row(gallery, 0).findViewById(R.id.llContentView).performClick();
        player = play(shadowOf(gallery).getNextStartedActivity());
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith("http://127.0.0.1:"));
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(new File(book, "alpha.wav").getPath()));
    }

    @Test
    public void propertiesSwitchHeaderAndDownloadsOffAndSubtitlesAreServed() throws Exception {
        // "WEBVTT\n" is 7 bytes, so the range 2-4 below is "BVT" and the total in Content-Range is
        // 7.
        Files.write(new File(book, "alpha.vtt").toPath(), "WEBVTT\n".getBytes());
        MG04 gallery = open(gallery("HeaderText=Lectures;ShowHeaderText=False;AllowDownloadFromServer=false", "<group name=\"g\">"
                + item("alpha.wav", "Alpha", "<subtitle src=\"alpha.vtt\" label=\"text/vtt\" srclang=\"en\"/>") + "</group>"));
        // ShowHeaderText=False leaves the header INVISIBLE, still taking space, rather than GONE.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.txtHeader).getVisibility());
        assertEquals(View.GONE, row(gallery, 0).findViewById(R.id.btnDownload).getVisibility());
        row(gallery, 0).findViewById(R.id.llContentView).performClick();
        Player player = play(shadowOf(gallery).getNextStartedActivity());
        // The subtitle element's label value is what the test expects as the MIME type, and
        // srclang as the language.
        com.google.android.exoplayer2.MediaItem.SubtitleConfiguration subtitle = player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
        assertEquals("en", subtitle.language);
        assertEquals("text/vtt", subtitle.mimeType);
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(subtitle.uri.toString()).openConnection();
        served.setRequestProperty("Range", "bytes=2-4");
        // The subtitle is served with HTTP Range support: a 206 with only the requested bytes.
        assertEquals(206, served.getResponseCode());
        assertEquals("bytes 2-4/7", served.getHeaderField("Content-Range"));
        assertEquals("BVT", new String(served.getInputStream().readAllBytes()));
    }

    @Test
    public void aClosedGalleryNoLongerHearsDownloads() throws Exception {
        net.dravafen.papertrell.exoplayer.video.VideoServer server = adapter(open(gallery("", twoItems()))).videoServer;
        // Destroying the gallery must stop its video server.
        galleryController.pause().stop().destroy();
        assertFalse(server.isAlive());
        MG04 gallery = open(gallery("", twoItems()));
        // a failure heard before this gallery started a download
        Intent failed = new Intent("custom-action-local-broadcast").putExtra("key", 2).putExtra("url", host.getUrl() + "media/beta.wav");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(failed);
        settle();
        // No toast before a download was started from this gallery, so a broadcast for an item it
        // never queued is ignored.
        assertFalse(ShadowToast.showedToast("Beta download failed"));
        row(gallery, 1).findViewById(R.id.btnDownload).performClick();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(failed);
        settle();
        assertTrue(ShadowToast.showedToast("Beta download failed"));
    }

    /** Starts the player as the row tap asked and gives its player once it has played. */
    private static Player play(Intent intent) throws InterruptedException {
        PlayerActivity playerActivity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Player player = ((StyledPlayerView) ((ViewGroup) playerActivity.findViewById(android.R.id.content)).getChildAt(0)).getPlayer();
        // The clip lasts half a second, so it may already have ended when polled; both READY and
        // ENDED count as played.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        return player;
    }

    private int downloadStatus(String name) {
        // Each media file has its own preferences file; 4 comes back when no status was ever
        // written. The tests expect 2 after a completed download and 3 after a failed one.
        return app.getSharedPreferences("net.dravafen.papertrell.videoplayer_status_" + name, Context.MODE_PRIVATE).getInt("downloadStatus", 4);
    }

    @Test
    public void downloadsRunOneAfterAnotherAndPlayOffline() throws Exception {
        MG04 gallery = open(gallery("", twoItems()));
        row(gallery, 0).findViewById(R.id.btnDownload).performClick();
        ViewGroup loader = row(gallery, 0).findViewById(R.id.loaderContent);
        // The first click adds one child to the row's loader container while its download runs.
        assertEquals(1, loader.getChildCount());
        row(gallery, 1).findViewById(R.id.btnDownload).performClick();
        // Beta was clicked while Alpha was still running; waiting only for Beta and then finding
        // Alpha done matches downloads run in turn.
        waitFor(() -> downloadStatus("beta.wav") == 2);
        assertEquals(2, downloadStatus("alpha.wav"));
        assertTrue(ShadowToast.showedToast("Alpha download completed"));
        assertTrue(ShadowToast.showedToast("Beta download completed"));
        settle();
        assertEquals(View.GONE, row(gallery, 0).findViewById(R.id.btnDownload).getVisibility());

        // downloaded: it plays from the download cache with the host gone
        host.stop();
        row(gallery, 1).findViewById(R.id.llContentView).performClick();
        Player player = play(shadowOf(gallery).getNextStartedActivity());
        // With the host stopped, beta still reaches the player at index 1, so it came from the
        // download cache.
        assertEquals(1, player.getCurrentMediaItemIndex());
    }

    @Test
    public void failedDownloadGivesTheButtonBack() throws Exception {
        // Removing beta from the host makes its download fail while alpha's can still succeed.
        new File(media, "beta.wav").delete();
        MG04 gallery = open(gallery("", twoItems()));
        row(gallery, 1).findViewById(R.id.btnDownload).performClick();
        // queued behind beta, it starts once beta has failed
        row(gallery, 0).findViewById(R.id.btnDownload).performClick();
        waitFor(() -> ShadowToast.showedToast("Beta download failed"));
        // A failure leaves status 3, and the queue then moves on to alpha.
        assertEquals(3, downloadStatus("beta.wav"));
        waitFor(() -> downloadStatus("alpha.wav") == 2);
        settle();
        // After the failure the row's download button is shown again so the user can retry.
        assertEquals(View.VISIBLE, row(gallery, 1).findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void downloadNeedsNetworkAndHttp() throws Exception {
        MG04 gallery = open(gallery("", "<group name=\"g\">" + item("alpha.wav", "Alpha", "")
                + "<content url=\"local.wav\" downloadUrl=\"ftp://127.0.0.1/local.wav\" caption=\"Local\"/></group>"));
        row(gallery, 1).findViewById(R.id.btnDownload).performClick();
        // A non-HTTP downloadUrl is refused with this message before any network check.
        assertEquals(app.getString(R.string.download_scheme_unsupported), ShadowToast.getTextOfLatestToast());
        // Clearing the active network makes the next download click give the offline toast and add
        // no loader.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(gallery, 0).findViewById(R.id.btnDownload).performClick();
        assertEquals("Internet required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) row(gallery, 0).findViewById(R.id.loaderContent)).getChildCount());
    }

    @Test
    public void actionButtonOpensTheNamedComponent() throws Exception {
        MG04 gallery = open(gallery("", twoItems()));
        assertEquals(View.GONE, row(gallery, 1).findViewById(R.id.btnpdf).getVisibility());
        row(gallery, 0).findViewById(R.id.btnpdf).performClick();
        Intent component = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), component.getComponent().getClassName());
        // The action opens the named component class, passing SkipLastReadStorage in the bundle
        // under "BundleExtra".
        assertTrue(component.getBundleExtra("BundleExtra").getBoolean("SkipLastReadStorage"));
    }

    private static float swipe(View row) {
        long now = SystemClock.uptimeMillis();
        // Touch starts 10 px inside the right edge at mid-height and drags left by 30, 150 and
        // then 400 px, enough to pass a touch slop.
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dx : new float[]{30, 150, 400})
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x - 400, y, 0));
        // A negative translation of the item container means the row slid open to reveal delete; 0
        // means the swipe was refused.
        return row.findViewById(R.id.flItemContainer).getTranslationX();
    }

    @Test
    public void backClosesAndSwipeDeleteOnlyOnDownloadedRows() throws Exception {
        // Marks alpha as downloaded before the gallery reads its status, so only row 0 qualifies
        // for delete.
        app.getSharedPreferences("net.dravafen.papertrell.videoplayer_status_alpha.wav", Context.MODE_PRIVATE).edit().putInt("downloadStatus", 2).commit();
        MG04 gallery = open(gallery("EnableDelete=true", twoItems()));
        assertTrue(swipe(row(gallery, 0)) < 0);
        assertEquals(0f, swipe(row(gallery, 1)), 0f);
        // Without EnableDelete even a downloaded row does not slide.
        assertEquals(0f, swipe(row(open(gallery("", twoItems())), 0)), 0f);

        gallery.findViewById(R.id.ibBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** The SAS app's package, as an earlier install of it would run this gallery. */
    public static class SasApplication extends Application {
        /**
         * Reports the SAS package name, which makes the gallery take its SAS download path in
         * sasDownloadsMoveIntoTheBookOnce.
         */
        @Override
        public String getPackageName() {
            return "com.dravafen.sas";
        }
    }

    /** The SAS app's media provider: a video's row gives its file as "_data". */
    public static class SasVideos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the file path here
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns one row whose "_data" is the prepared file, whatever the URI or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    @Config(application = SasApplication.class)
    public void sasDownloadsMoveIntoTheBookOnce() throws Exception {
        // The SAS copy of alpha lives outside the book; after the gallery opens it must be gone
        // and alpha.wav must be in the book.
        File sasVideo = new File(app.getFilesDir(), "sas/alpha.wav");
        sasVideo.getParentFile().mkdirs();
        writeWav(sasVideo);
        SasVideos.path = sasVideo.getPath();
        // Registered under the authority used in the database row's videoFileUri, so the gallery
        // can resolve that URI to the file.
        Robolectric.setupContentProvider(SasVideos.class, "com.dravafen.sas.videos");
        SQLiteDatabase sasDb = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("SASVideos.db"), null);
        sasDb.execSQL("CREATE TABLE VideoFiles (videoFileName TEXT, videoFileUri TEXT, videoDownloadStatus INTEGER)");
        // One VideoFiles row naming videos/alpha.wav with download status 1 and the provider URI.
        sasDb.execSQL("INSERT INTO VideoFiles VALUES ('videos/alpha.wav', 'content://com.dravafen.sas.videos/1', 1)");
        sasDb.close();

        open(gallery("", twoItems()));
        assertFalse(sasVideo.exists());
        assertTrue(new File(book, "alpha.wav").isFile());
        // The isUpdated flag in "com.sas.mg02" is set once the move has been done.
        assertTrue(app.getSharedPreferences("com.sas.mg02", Context.MODE_PRIVATE).getBoolean("isUpdated", false));
    }
}
