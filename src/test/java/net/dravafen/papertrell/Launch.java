package net.dravafen.papertrell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.syrazo.PDFActivity;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.components.mediagallery.MG04;
import net.dravafen.papertrell.stubs.BookShelfService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one screen the way Android would, with Robolectric as the host, prints the texts it
 * shows and saves a screenshot as target/&lt;screen&gt;.png. Not part of the plain test run:
 * mvn -q test -Dtest=Launch -Dscreen=pdf -Dinput=/path/book.pdf [-Doptions=EncryptionEnabled,...]
 * mvn -q test -Dtest=Launch -Dscreen=subscription [-Dtoken=signed-in-user's-token] [-Doffline=true] [-Dabout=/path/About.xml]
 * mvn -q test -Dtest=Launch -Dscreen=gallery -Dinput=/path/book/gallery.xml -Dmedia=/path/media
 * The subscription screen talks to the web service's stand-in, started on 127.0.0.1, which serves
 * the About.xml given as the app's book shelf's banner details; for the
 * gallery the same stand-in serves the media folder, and "{media-host}" in the XML becomes its
 * address. The files beside the XML are the book's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "pdf");
        Intent intent;
        Class<? extends Activity> screenClass;
        BookShelfService service = new BookShelfService();
        switch (screen) {
            case "pdf":
                screenClass = PDFActivity.class;
                intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(System.getProperty("input"))));
                Bundle bundle = new Bundle();
                for (String option : System.getProperty("options", "").split(",")) {
                    if (!option.isEmpty())
                        bundle.putBoolean(option.trim(), true);
                }
                intent.putExtra("BundleExtra", bundle);
                break;
            case "subscription":
                screenClass = SubscriptionActivity.class;
                intent = new Intent();
                SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("papertrell", Context.MODE_PRIVATE);
                settings.edit().putString("ServerUrl", service.getUrl()).putString("AccessToken", System.getProperty("token", "")).commit();
                if (System.getProperty("about") != null)
                    service.setAbout(RuntimeEnvironment.getApplication().getString(R.string.bookshelf_id),
                            new String(Files.readAllBytes(new File(System.getProperty("about")).toPath()), StandardCharsets.UTF_8));
                if (Boolean.getBoolean("offline"))
                    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                break;
            case "gallery":
                screenClass = MG04.class;
                service.serveMedia(new File(System.getProperty("media")));
                intent = startGallery(new File(System.getProperty("input")), service.getUrl() + "media");
                break;
            default:
                throw new IllegalArgumentException("unknown screen " + screen);
        }
        intent.setClass(RuntimeEnvironment.getApplication(), screenClass);
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screenClass.getSimpleName() + " shows:");
        printTexts(root);
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File png = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Copies the XML's folder in as the current book, then starts the gallery as a screen of the
     * app does, and gives the Intent that it sent.
     */
    private static Intent startGallery(File xml, String mediaHost) throws Exception {
        PapyrusBaseLibraryActivity caller = Robolectric.buildActivity(PapyrusBaseLibraryActivity.class).setup().get();
        PapyrusConst.CURRENT_BOOK_ID = "book";
        File book = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, PapyrusConst.CURRENT_BOOK_ID);
        book.mkdirs();
        for (File file : xml.getParentFile().listFiles()) {
            if (file.isFile())
                Files.copy(file.toPath(), new File(book, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String content = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        Files.write(new File(book, xml.getName()).toPath(), content.replace("{media-host}", mediaHost).getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("XmlFile", xml.getName());
        caller.startComponent(caller, MG04.class.getName(), bundle, false);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
