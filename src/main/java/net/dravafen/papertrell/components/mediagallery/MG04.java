/*
 * Shows one media gallery component as a header above a vertical list of videos. The base class
 * parses the component properties only after onCreate here has bound the views, then calls
 * setComponentUI. That method draws the header images and texts on the UI thread and starts
 * CreateFolderAsynch. The task parses the gallery groups into folderList and contentList, may move
 * videos already downloaded by the SAS app into the book folder, and posts the adapter setup back
 * to the UI thread. A click reported through the adapter's MGPdfListener opens the component named
 * by that item's Action property.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.MediaProperty;
import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.ReadMoreTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MG04 extends MGBaseActivity {

    private ImageView ivTitileImageForeGround, ivTitileBackgroundImage;
    private PTextView tvCount, tvSubTitle, tvEmpty, tvTitle;

    ReadMoreTextView tvDescription;
    private RecyclerView rlContent;
    private AudioVideoListAdapter lvAdapter;

    private ArrayList<ContentData> contentList = new ArrayList<>();
    private ArrayList<MenuItem> folderList = new ArrayList<>();
    private ImageButton ibBack;

    private ContentParser contentParser;
    private ProgressDialog pdLoader;

    private PTextView txtHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity (state bundle present) finishes at once. Finishing inside onCreate
        // skips onPostCreate, so setComponentUI never runs against views that were not bound.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // The layout must be set before init looks up views, and both must finish before the base
        // class's onPostCreate parses properties and renders into them.
        setContentView(R.layout.mg04);
        init();
        setLayoutParams();
    }

    private void init() {
        // Reads the same global component data and intent id that the base initialize already
        // stored, so the static instanceId keeps the same value.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        instanceId = getIntent().getStringExtra("instnaceId");
        ivTitileImageForeGround = findViewById(R.id.ivTitileImageForeGround);
        ivTitileBackgroundImage = findViewById(R.id.ivTitileBackgroundImage);
        tvCount = findViewById(R.id.tvCount);
        tvDescription = findViewById(R.id.tvDescription);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeFace(10);
        rlContent = findViewById(R.id.rlContent);
        rlContent.setVerticalScrollBarEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlContent.setLayoutManager(layoutManager);

        txtHeader = findViewById(R.id.txtHeader);
        ibBack = findViewById(R.id.ibBack);

        contentParser = new ContentParser();
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setLayoutParams() {
        txtHeader.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
    }

    /**
     * Despite its name, this fills the text views and the back button: the title view shows
     * headerText, the subtitle view shows title, and the description view shows the SubTitle
     * property.
     */
    private void renderBackground() {
        tvTitle.setText(headerText);
        tvSubTitle.setText(title);
        tvDescription.setText(subTitle);

        txtHeader.setText(showHeaderText ? headerText : "");
        DisplayUtils.setCurrentScreenDimension(mContext);
        // The header text is fitted to the display width minus 150, so a 1080-wide screen gives
        // 930.
        int width = DisplayUtils.CURRENT_DISPLAY_WIDTH - 150;
        // INVISIBLE rather than GONE keeps the header's space in the layout when the text is
        // hidden.
        txtHeader.setVisibility(showHeaderText ? View.VISIBLE : View.INVISIBLE);

        if (showHeaderText)
            TextUtils.setTVValue(txtHeader, headerText, width);
        else
            txtHeader.setVisibility(View.INVISIBLE);

        // An empty or missing colour falls back to white so that Color.parseColor below gets a
        // valid value.
        if (headerTextColor == null || headerTextColor.isEmpty())
            headerTextColor = "#ffffff";


        // The arrow follows the header text colour: a text colour with brightness above 130 gets
        // the white arrow, and a darker one gets the black arrow. The choice is stored in the
        // static BookShelfTheme.BTN_BACK before it is applied.
        if (ColorUtils.getBrightness(Color.parseColor(headerTextColor)) > 130)
            BookShelfTheme.BTN_BACK = R.drawable.white_arrow;
        else
            BookShelfTheme.BTN_BACK = R.drawable.black_arrow;
        ibBack.setImageResource(BookShelfTheme.BTN_BACK);
    }

    /**
     * Loads the background and foreground title images from their SD-card paths into two image
     * views. Each load is skipped when its property is empty, which is its default when unset. The
     * listeners ignore every callback.
     */
    private void renderHeader() {
        // Header background image
        if (titleImage != null && !titleImage.equals("")) {
            String titleImagePath = FileUtils.getSDCardPathOf(titleImage);
            File bgImage = new File(titleImagePath);

            new GlideLib(mContext,
                    bgImage, 0,
                    null).loadImageInto(ivTitileBackgroundImage, new GlideListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedResource, int width, int height) {

                }

                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView glideImageView) {

                }
            });
        }

        // Header foreground image
        if (titleForegroundImage != null && !titleForegroundImage.equals("")) {

            String foregroundImagePath = FileUtils.getSDCardPathOf(titleForegroundImage);
            File bgImage = new File(foregroundImagePath);

            new GlideLib(mContext,
                    bgImage, 0,
                    null).loadImageInto(ivTitileImageForeGround, new GlideListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedResource, int width, int height) {

                }

                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView glideImageView) {

                }
            });


        }
    }

    /**
     * Runs on the worker thread after createFolders, which it depends on: the file-name map is
     * built from contentList, so moving this earlier would match nothing. The done flag is set
     * whenever the database opens, even if no row matched, so the move is never tried again. If
     * myDb or the parsed content is null, the flag stays false and the next load tries again.
     */
    private void restoreSasDBToPapertrell(Context context) {
        /*
         * Moves videos already downloaded by the SAS app into this book's
         * directory, matching them by file name against the gallery content.
         * Runs only once.
         */

        if (getApplicationContext().getPackageName().equalsIgnoreCase("com.dravafen.sas")
                && !getIsSasDBUpdated() && contentList != null) {
            // Opens the SAS video database. Everything below depends on myDb being open.
            DBProcessor databaseProcessor = new DBProcessor(context, DBProcessor.SAS_VIDEO_DATABASE);
            if (databaseProcessor.myDb != null) {
                // Only rows whose download status is 1 are considered.
                Cursor cursor = databaseProcessor
                        .executeQuery("SELECT videoFileName,videoFileUri FROM VideoFiles where videoDownloadStatus=1");
                if (cursor != null && cursor.moveToFirst()) {
                    // Keys are the last path segment of each content URL, and values are the full
                    // URL. For example, "media/v/clip.mp4" is stored under "clip.mp4". When two
                    // items share a file name, the later one wins.
                    HashMap<String, String> mapVideoNameUrlHashTable = new HashMap<String, String>();
                    for (ContentData contentData : contentList) {
                        String url = contentData.url;
                        mapVideoNameUrlHashTable.put(url.substring(url.lastIndexOf("/") + 1), url);
                    }
                    do {
                        String strVideoFileName = cursor.getString(cursor.getColumnIndex("videoFileName"));
                        // The stored URI is resolved through the content resolver, and the row's
                        // "_data" column supplies the file path on disk.
                        Uri sasUri = Uri.parse(cursor.getString(cursor.getColumnIndex("videoFileUri")));

                        // Retrieve table column of content provider
                        Cursor c = context.getContentResolver().query(sasUri, null, null, null, null);
                        if (c.moveToFirst()) {
                            Uri myUri = Uri.parse(c.getString(c.getColumnIndexOrThrow("_data")));
                            File mediaFile = new File(myUri.toString());
                            if (mediaFile.exists()) {
                                // The stored name is cut to its last segment so that it matches
                                // the map keys.
                                String strFileName = strVideoFileName.substring(strVideoFileName.lastIndexOf("/") + 1);
                                if (mapVideoNameUrlHashTable.containsKey(strFileName)) {
                                    // The target is the base directory, then the book id, then the
                                    // full content URL. "media/v/clip.mp4" therefore lands at
                                    // base/bookId/media/v/clip.mp4.
                                    File newRenamedFile = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/"
                                            + PapyrusConst.CURRENT_BOOK_ID + "/"
                                            + mapVideoNameUrlHashTable.get(strFileName));
                                    mediaFile.renameTo(newRenamedFile);
                                }
                            }
                        }
                        // Each per-row provider cursor is closed before the loop moves on to the
                        // next row.
                        c.close();
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();
                setIsSasDBUpdated(true);
            }
        }

    }

    private void setIsSasDBUpdated(boolean isUpdated) {
        // The flag lives in the private preferences file "com.sas.mg02" under "isUpdated". commit
        // writes synchronously, which is acceptable on the worker thread.
        SharedPreferences preferences = getSharedPreferences("com.sas.mg02", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("isUpdated", isUpdated);
        prefsEditor.commit();
    }

    /**
     * It defaults to false, so the first load on a device attempts the move.
     */
    private boolean getIsSasDBUpdated() {
        return getSharedPreferences("com.sas.mg02", Context.MODE_PRIVATE).getBoolean("isUpdated", false);
    }

    /**
     * Shows a progress dialog, runs the parsing and the SAS move off the UI thread, and then
     * dismisses the dialog.
     */
    private class CreateFolderAsynch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An existing dialog is reused. onPostExecute nulls the field, so the next run creates
            // a fresh one.
            if (pdLoader == null)
                pdLoader = Utils.getNewProgressDialog(mContext, "", false, true);
            pdLoader.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            createFolders();
            restoreSasDBToPapertrell(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdLoader.cancel();
            pdLoader = null;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Views are touched only through runOnUiThread. A null
     * parse, or an empty one that is not a single folder, returns before any view change, so no
     * adapter is set.
     */
    private void createFolders() {
        // Both lists come from the same "/groups" path under exp, the Content property. Because
        // exp defaults to "", an unset property yields "/groups".
        folderList = contentParser.parseImageGallery(exp + "/groups",
                componentData.getXmlParser());
        contentList = contentParser.parseContent(exp + "/groups",
                componentData.getXmlParser(), true);

        // With no content, loading continues only when there is exactly one folder, so that the
        // empty-folder case below can show tvEmpty.
        if (contentList == null || (contentList.size() == 0 && folderList.size() != 1))
            return;
        // Sorts by ContentData's natural ordering, so ContentData must be Comparable.
        Collections.sort(contentList);
        if (folderList.size() == 1 && folderList.get(0).contentlist.size() == 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvEmpty.setVisibility(View.VISIBLE);
                    rlContent.setVisibility(View.GONE);
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The visibility switch happens only for a non-empty list. Otherwise both views
                // keep their current visibility.
                if (contentList != null && !contentList.isEmpty()) {
                    rlContent.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                }

                // With 12 items the label reads "Videos (12)".
                tvCount.setText("Videos (" + contentList.size() + ")");
                lvAdapter = new AudioVideoListAdapter(mContext, R.layout.audiovideogallerylistitem, contentList,
                        captionForeColor, buttonBackground, enableSwipe, null, rlContent, false, new MGPdfListener() {
                    @Override
                    public void onPdfClick(int position) {
                        // Takes the first non-null property named "Action" (case-insensitive) and
                        // opens its value as the component class. break stops the scan after that
                        // first match.
                        List<MediaProperty> mediaPropertyList = contentList.get(position).mediaPropertyList;
                        if (mediaPropertyList != null && mediaPropertyList.size() > 0) {

                            for (int i = 0; i < mediaPropertyList.size(); i++) {

                                MediaProperty mediaProperty = mediaPropertyList.get(i);

                                if (mediaProperty != null) {

                                    if (mediaProperty.name.equalsIgnoreCase("Action")) {
                                        openComponent(mContext, null, mediaProperty.value, null, null, null);
                                        break;
                                    }
                                }
                            }
                        }

                    }

                }, allowDownloadFromServer, allowStreamFromServer);
                rlContent.setAdapter(lvAdapter);
            }
        });

    }


    /**
     * Packs the link data into a bundle that always has SkipLastReadStorage set to true, then
     * hands it to startComponent with the given class name.
     */
    protected void openComponent(Context context, String action,
                                 String packageClass, String actionData, String internalLink,
                                 String xmlFileName) {
        Bundle bundle = new Bundle();
        bundle.putString("ActionParameters", actionData);
        bundle.putString("InternalLink", internalLink);
        bundle.putBoolean("SkipLastReadStorage", true);
        bundle.putString("XmlFile", xmlFileName);
        startComponent(context, packageClass, bundle, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The menu text width is recomputed for the new screen width only when rotation is
        // allowed.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setMenuTVWidth();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null until the background load sets it, so cleanup is skipped when the
        // list never loaded.
        if (lvAdapter != null)
            lvAdapter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows so that item state changed while paused is shown. Nothing happens
        // before the adapter exists.
        if (lvAdapter != null)
            lvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setComponentUI() {

        // Header images and texts are drawn synchronously first. The list load then runs through
        // AsyncTaskExecutor.executeConcurrently.
        renderHeader();
        renderBackground();
        AsyncTaskExecutor.executeConcurrently(new CreateFolderAsynch());

    }
}
