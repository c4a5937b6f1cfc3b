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

import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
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
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one screen the way Android would, with Robolectric as the host, prints the texts it
 * shows and saves a screenshot as target/&lt;screen&gt;.png. Not part of the plain test run:
 * mvn -q test -Dtest=Launch -Dscreen=pdf -Dinput=/path/book.pdf [-Doptions=EncryptionEnabled,...]
 * mvn -q test -Dtest=Launch -Dscreen=subscription [-Dtoken=signed-in-user's-token] [-Doffline=true]
 * The subscription screen talks to the web service's stand-in, started on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "pdf");
        Intent intent;
        Class<? extends Activity> screenClass;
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
                BookShelfService service = new BookShelfService();
                SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("papertrell", Context.MODE_PRIVATE);
                settings.edit().putString("ServerUrl", service.getUrl()).putString("AccessToken", System.getProperty("token", "")).commit();
                if (Boolean.getBoolean("offline"))
                    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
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
