/*
 * Builds a scrolling text screen in code and fills it from About.xml in the background. onCreate
 * wraps a padded TextView in a ScrollView and then starts LoadPageAsync with the intent's page
 * number, which is 1 when the extra is absent. The task reads the cached file if it exists, else
 * asks the service, and picks the page's Title and Content with XPath into an HTML string.
 * onPostExecute renders that string into tvPage on the main thread.
 */
package net.dravafen.papertrell.sociallayer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.DisplayUtils;

/**
 * Shows page "nodeValue" of the book shelf's About.xml (/About/Page[n] with Title and HTML
 * Content): 2 is the terms, 3 the privacy policy. The copy that the subscription screen cached
 * is read, else the service's.
 */
public class AboutActivity extends PapyrusBaseLibraryActivity {

    /**
     * Created in onCreate before the task starts, so onPostExecute always finds it set.
     */
    private TextView tvPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvPage = new TextView(this);
        int padding = DisplayUtils.dpToPx(this, 16);
        tvPage.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tvPage);
        setContentView(scrollView);
        new LoadPageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getIntExtra("nodeValue", 1));
    }

    private class LoadPageAsync extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... node) {
            try {
                File cachedAbout = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, "About.xml");
                InputStream about = cachedAbout.isFile() ? new FileInputStream(cachedAbout) : SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID);
                // A null stream gives an empty page, as does any parse or XPath failure caught
                // below. The service returns null when no server address is set or the request
                // fails.
                if (about == null)
                    return "";
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(about);
                about.close();
                XPath xPath = XPathFactory.newInstance().newXPath();
                // XPath positions count from 1, so nodeValue 2 selects /About/Page[2]/Title and
                // /About/Page[2]/Content. A page that is absent evaluates to "" for both, which
                // leaves only an empty heading.
                String page = "/About/Page[" + node[0] + "]/";
                return "<h3>" + xPath.evaluate(page + "Title", document) + "</h3>" + xPath.evaluate(page + "Content", document);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String page) {
            tvPage.setText(Html.fromHtml(page));
        }
    }
}
