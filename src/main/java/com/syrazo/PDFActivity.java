/*
 * Shows a PDF file named by a view intent as swipeable pages, with a page list, per-page bookmarks
 * and a brightness slider. onCreate reads display options from the launch bundle, then init
 * restores the saved brightness and hides the controls. If the file exists and is not empty, init
 * loads its bookmarks and calls loadFinish, which opens the document (first decrypting it into a
 * cache file if encryption is on), then builds the page list and finally the pager. The pager's
 * page changes drive currentIndex, the page counter, the list highlight, the bookmark icon and the
 * saved last-read page. The bookmark map is shared with the list adapter, so bookmark changes
 * refresh that adapter.
 */
package com.syrazo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.papertrell.pdfutils.BookmarkData;
import com.papertrell.pdfutils.DBBookmark;
import com.papertrell.pdfutils.PopupView;
import com.syrazo.pdf.CircleProgressBar;
import com.syrazo.pdf.PDFManager;
import com.syrazo.pdf.adapter.PdfGuideAdapter;
import com.syrazo.pdf.adapter.PdfImageAdapter;
import com.syrazo.pdf.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.freeflowcontent.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * mContext and TrackEvent, used throughout, are inherited from the base activity rather than
 * declared here.
 */
public class PDFActivity extends PapyrusBaseLibraryActivity {

    private Uri uri;

    /**
     * Tag values that setListener puts on the toolbar views and onClickListener reads back to
     * choose an action, so each value must be distinct.
     */
    private static final int BTN_SEARCH_TEXT_ID = 0;
    private static final int BTN_OPEN_WITH_ID = 1;
    private static final int BTN_SAVE_ID = 2;
    private static final int BTN_SHARE_ID = 3;
    private static final int BTN_CANCEL_ID = 4;
    private static final int BTN_SEARCH_NEXT_ID = 5;
    private static final int BTN_SEARCH_PREVIOUS_ID = 6;
    private static final int BTN_OUTLINE_ID = 7;
    private static final int BTN_BOOKMARK_ID = 8;
    private static final int BTN_BRIGHTNESS_ID = 9;
    private static final int BTN_PAGEMOOD_ID = 10;
    private final int PRINT_REQUEST = 1;
    private String titleId;
    /**
     * Options read from the launch bundle in onCreate; each stays false when the bundle or its key
     * is absent. They must be set before init, since initButtonsView and loadFinish read them.
     */
    private boolean enableDualMode;
    private boolean encryptionEnabled;
    private boolean enableShareMode;
    private boolean enablePrintMode;
    private final int FILEPICK_REQUEST = 2;
    private final int PAGE_CHOICE_REQUEST = 3;
    private final int PROOF_REQUEST = 4;
    private PDFManager mPDFManager;
    private String mProofFile;

    private boolean[][] mSepEnabled;
    private CircleProgressBar cpbLoad;
    private View vGuide;
    private RecyclerView mListView;
    private ImageButton mSearchTextButton;
    private ImageButton mShareButton;
    private ImageButton mPageMode;

    private ImageButton mBookMarkButton;
    private ImageButton mSaveButton;
    private ImageButton mPrintButton;
    private ImageButton mOpenWithButton;
    private ImageButton mCancelButton;
    private ImageButton mSearchButton;
    private ImageView mOutlineAction;

    private RelativeLayout mtopBar;
    private RelativeLayout mlowerBar;
    private FrameLayout mfltoplayout;

    private ViewPager mViewpager;


    private SeekBar mPageSlider;

    private TextView mPageNumberView;
    private TextView mInfoView;
    private ImageButton mBrightnessButton;
    private ViewAnimator mTopBarSwitcher;
    private RelativeLayout msearchControlsBar;
    private ImageButton mSearchBack;
    private ImageButton mSearchFwd;
    private EditText mSearchText;

    /**
     * Zero-based index of the page shown in the pager; onPageSelected sets it, and the bookmark
     * icon and bookmarkAction read it.
     */
    private int currentIndex;
    /**
     * Bookmarks of the open file keyed by zero-based page. The same instance is handed to
     * PdfGuideAdapter, so changes made here show in the list after notifyDataSetChanged.
     */
    private HashMap<Integer, BookmarkData> mapBookmark = new HashMap<Integer, BookmarkData>();
    /**
     * Per-document preference file holding the last read page; it is only assigned on the
     * ACTION_VIEW path in init.
     */
    private SharedPreferences sharedPref;
    /**
     * Starts false, so the first toggle from the pager shows the top bar; it flips as soon as an
     * animation starts, not when it ends.
     */
    private boolean mButtonsVisible;

    // alert dialog
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertBuilder;
    private boolean mAlertsActive = false;

    private Animation animActionSlideIn = null;
    private Animation animActionSlideOut = null;

    /**
     * Decrypted copy in the cache directory, set only when encryption is enabled; onDestroy
     * deletes it.
     */
    private File tempFile = null;

    /**
     * The document on disk, taken from the intent data path; bookmark rows are stored and looked
     * up by its absolute path.
     */
    private File downLoadPdfFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this bundle every option keeps its default and no title id is set.
        Bundle bundleExtra = getIntent().getBundleExtra("BundleExtra");
        if (bundleExtra != null) {
            titleId = bundleExtra.getString("bookToDisplay", null);
            enableDualMode = bundleExtra.getBoolean("EnableDualMode", false);
            encryptionEnabled = bundleExtra.getBoolean("EncryptionEnabled", false);
            enableShareMode = bundleExtra.getBoolean("EnableShare", false);
            enablePrintMode = bundleExtra.getBoolean("EnablePrint", false);
            boolean disableScreenshot = bundleExtra.getBoolean("DisableScreenshot", false);

            if(disableScreenshot) {
                // FLAG_SECURE stops the window contents from appearing in screenshots and on
                // non-secure displays.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // The layout must be inflated before init looks up views, and setListener needs the views
        // that init found.
        setContentView(R.layout.activity_pdf);
        init();
        setListener();
        startTime = System.currentTimeMillis();
    }

    /**
     * Brightness as a percentage used by the slider and the window; it may be negative when the
     * window had no brightness override when it was first read.
     */
    int systemBrightness;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view registered in setListener gets an Integer tag there, so the cast finds a
            // value for each of them.
            int id = (Integer) v.getTag();
            v.setFocusable(true);
            switch (id) {
                case BTN_BRIGHTNESS_ID:
                    showBrightnessBar(mBrightnessButton);
                    break;
                case BTN_BOOKMARK_ID:
                    bookmarkAction();
                    break;
            }
        }
    };

    /**
     * Builds a fresh slider each time and shows it in a popup anchored to the given view; dragging
     * changes the window brightness at once, and the value is persisted only on release.
     */
    private void showBrightnessBar(View v) {
        SeekBar seekBar = new SeekBar(mContext);
        seekBar.setThumb(getDrawable(R.drawable.mr_cast_thumb));
        seekBar.setProgressDrawable(getDrawable(R.drawable.mr_cast_route_seekbar_track));
        seekBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        // The same preference file that init reads the saved brightness from, shared by all
        // documents.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + ".reader", Context.MODE_PRIVATE);
        seekBar.setProgress(systemBrightness);
        seekBar.setMax(100);
        seekBar.setPadding(DisplayUtils.dpToPx(mContext, 5), 0, DisplayUtils.dpToPx(mContext, 5), 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 5 are raised to 5 so the screen never goes fully dark; e.g.
                // progress 3 gives 5, so the window brightness becomes 0.05.
                systemBrightness = (progress < 5) ? 5 : progress;
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = systemBrightness / 100.0f;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persisting only when the finger lifts writes one value per drag instead of one
                // per step.
                sharedPreferences.edit().putInt("reader_brightness", systemBrightness).apply();
            }
        });
        PopupView popupView = new PopupView(mContext, seekBar);
        popupView.getRootView().setMinimumWidth(DisplayUtils.dpToPx(mContext, 160));
        popupView.getRootView().setBackground(null);
        popupView.show(v);
    }

    /**
     * Set at the end of onCreate; onDestroy uses it to report reading time in seconds.
     */
    long startTime = 0;
    protected void init() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + ".reader", Context.MODE_PRIVATE);
        // With no saved value the default is the window's current brightness times 100. A window
        // with no override holds -1, which becomes -100 here and maps back to -1.0, meaning the
        // system setting is used.
        systemBrightness = sharedPreferences.getInt("reader_brightness", (int) (getWindow().getAttributes().screenBrightness * 100));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = systemBrightness / 100.0f;
        getWindow().setAttributes(lp);
        cpbLoad = findViewById(R.id.cpbLoad);
        vGuide = findViewById(R.id.vGuide);
        // The guide toggle stays hidden until loadFinish has a document, and mListView only exists
        // after that point.
        vGuide.setVisibility(View.GONE);

        initButtonsView();


        initcpbConfig();


        String action = this.getIntent().getAction();
        // Only ACTION_VIEW opens anything; any other or empty action leaves the screen with its
        // controls hidden and no document.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {


                case Intent.ACTION_VIEW:
                    Uri data = this.getIntent().getData();
                    downLoadPdfFile = new File(data.getPath());
                    // The preference file is per title and per file base name, e.g. titleId "42"
                    // and ".../docs/guide.pdf" give "PDFActivity42guide"; a name with no dot is
                    // taken whole. It holds the last read page. It is only created on the
                    // ACTION_VIEW path, which is also the only path that opens a document and
                    // registers the page listener that writes to it.
                    String fileName = downLoadPdfFile.getName();
                    sharedPref = getSharedPreferences("PDFActivity" + titleId + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName), Context.MODE_PRIVATE);
                    // A missing or zero-length file skips loading entirely, so no manager, list or
                    // pager is built.
                    if (downLoadPdfFile.exists() && FileUtils.getFileSize(downLoadPdfFile) > 0) {
                        // Bookmarks are read first so the map is filled before loadFinish hands it
                        // to the list adapter and sets the first page's icon.
                        ReadBookmark();
                        loadFinish();
                    }
                    break;
            }
        }
    }

    void initButtonsView() {
        mBookMarkButton = findViewById(R.id.bookMarkButton);

        mPageSlider = findViewById(R.id.pageSlider);
        mPageNumberView = findViewById(R.id.tvPosition);
        mOutlineAction = findViewById(R.id.showOutlineAction);

        msearchControlsBar = findViewById(R.id.searchControlsBar);
        mtopBar = findViewById(R.id.topBar);

        mlowerBar = findViewById(R.id.lowerButtons);

        mfltoplayout = findViewById(R.id.fltoplayout);
        mSearchTextButton = findViewById(R.id.searchTextButton);


        mOpenWithButton = findViewById(R.id.openWithButton);

        mBrightnessButton = findViewById(R.id.brightnessButton);

        mPageMode = findViewById(R.id.pageMode);

        mShareButton = findViewById(R.id.shareButton);

        mPrintButton = findViewById(R.id.printButton);
        mSaveButton = findViewById(R.id.saveButton);
        mCancelButton = findViewById(R.id.cancel);
        mTopBarSwitcher = (ViewSwitcher) findViewById(R.id.switcher);

        mSearchBack = findViewById(R.id.searchBack);
        mSearchFwd = findViewById(R.id.searchForward);
        mSearchText = findViewById(R.id.searchText);
        mPageNumberView.setVisibility(View.INVISIBLE);
        mOutlineAction.setVisibility(View.INVISIBLE);
        mPageSlider.setVisibility(View.INVISIBLE);
        mfltoplayout.setVisibility(View.INVISIBLE);
        msearchControlsBar.setVisibility(View.GONE);
        mOpenWithButton.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        // The page mode button is only shown when dual mode is enabled, and the same flag is
        // passed on to PdfImageAdapter.
        if (!enableDualMode) {
            mPageMode.setVisibility(View.GONE);
        } else {
            mPageMode.setVisibility(View.VISIBLE);
        }

        if (!enablePrintMode) {
            mPrintButton.setVisibility(View.GONE);
        } else {
            mPrintButton.setVisibility(View.GONE);
        }

        if (!enableShareMode) {
            mShareButton.setVisibility(View.GONE);
        } else {
            mShareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the load ring to 0 and sets its colours; loadFinish hides the ring once the document
     * opens.
     */
    private void initcpbConfig() {
        cpbLoad.setValue(0);
        cpbLoad.setTextColor(getResources().getColor(R.color.transparent_black));
        cpbLoad.setProdressWidth(cpbLoad.dp2px(8));
        cpbLoad.setProgress(getResources().getColor(R.color.apptheme_color));
        cpbLoad.setCircleBackgroud(Color.WHITE);
        cpbLoad.setPreProgress(Color.WHITE);


    }

    /**
     * Opens the document through PDFManager and wires the open callbacks; on success the ring is
     * hidden, on error it is reset to 0 with a toast.
     */
    private void loadFinish() {
        if (encryptionEnabled) {
            EncryptDecryptUtils encryptDecryptUtils = new EncryptDecryptUtils(this);
            // Any earlier decrypted copy is removed first, so the existence check below only
            // passes if this decryption produced the file.
            tempFile = new File(getCacheDir(), "temp.pdf");
            if (tempFile.exists()) tempFile.delete();
            encryptDecryptUtils.concealDecryptFile(downLoadPdfFile, tempFile);

            if (tempFile != null && tempFile.exists()) {
                mPDFManager = new PDFManager.Builder(this)
                        .pdfFromFile(tempFile)
                        .setOnOpenErrorListener(new PDFManager.OnOpenErrorListener() {
                            @Override
                            public void onError(Throwable err) {
                                cpbLoad.setValue(0);
                                Utils.showToast(PDFActivity.this, "Some error occurred.");
                            }
                        })
                        .setOnOpenSuccessListener(new PDFManager.OnOpenSuccessListener() {
                            @Override
                            public void onSuccess() {
                                cpbLoad.setVisibility(View.GONE);
                                vGuide.setVisibility(View.VISIBLE);
                            }
                        })
                        .build();
            }
        } else {
            mPDFManager = new PDFManager.Builder(this)
                    .pdfFromFile(downLoadPdfFile)
                    .setOnOpenErrorListener(new PDFManager.OnOpenErrorListener() {
                        @Override
                        public void onError(Throwable err) {
                            cpbLoad.setValue(0);
                            Utils.showToast(PDFActivity.this, "Some error occurred.");
                        }
                    })
                    .setOnOpenSuccessListener(new PDFManager.OnOpenSuccessListener() {
                        @Override
                        public void onSuccess() {
                            cpbLoad.setVisibility(View.GONE);
                            vGuide.setVisibility(View.VISIBLE);
                        }
                    })
                    .build();
        }


        // A null manager means no file was available to open, for example when decryption left no
        // output; the list and pager are then never built.
        if (mPDFManager == null) {
            Utils.showToast(this, "Some error occurred.");
            return;
        }


        // The list must be built before the pager, because the pager's page listener casts and
        // scrolls mListView.
        vGuide.setVisibility(View.VISIBLE);
        initListView();
        initViewPager();
    }


    /**
     * view pager
     */

    private void initViewPager() {
        mViewpager = findViewById(R.id.viewpager);
        // The adapter calls the toggle listener, which shows or hides the top bar depending on
        // mButtonsVisible.
        mViewpager.setAdapter(new PdfImageAdapter(this, mPDFManager,
                new ToggleListener() {

                    @Override
                    public void onToggle() {

                        if (mButtonsVisible) {
                            hideButtons();
                        } else {
                            showButtons();
                        }
                    }
                }, enableDualMode));

        mPageNumberView.setVisibility(View.VISIBLE);
        // The counter is 1-based; e.g. a 12-page document first reads "1/12".
        mPageNumberView.setText("1/" + mPDFManager.pageCount());
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so bookmarkAction marks the visible page.
                currentIndex = position;
                mPageNumberView
                        .setText((position + 1) + "/" + mPDFManager.pageCount());
                ((PdfGuideAdapter) mListView.getAdapter()).setStatePosition(position);
                mListView.smoothScrollToPosition(position);
                setCurrentPageBookMarkStatus();
                // Fires on the final page only; e.g. for 12 pages, position 11 sends the
                // finished-reading event.
                if ((position + 1) == mPDFManager.pageCount()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("screenname", "PDFActivity");
                    map.put("eventkey", "USER_EVENTS");
                    map.put("eventAction", "Finished Reading The Title");
                    map.put("eventLabel", PapyrusConst.CURRENT_BOOK_NAME + " - " + PapyrusConst.CURRENT_BOOK_ID);
                    TrackEvent(map, mContext);
                }
                // Saved on every change, so reopening the same document resumes here through
                // openLastReadPage.
                sharedPref.edit().putInt("LastReadPage", currentIndex).apply();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Needed for the first page, where no page change fires.
        setCurrentPageBookMarkStatus();
        openLastReadPage();
    }

    private void openLastReadPage() {
        // This is posted so the jump runs after the pager has its adapter and layout. -1 means no
        // page was saved yet. The animated jump triggers onPageSelected, which updates the
        // counter, the list highlight and the bookmark icon; initViewPager sets the icon for the
        // first page, where no page change fires.
        mViewpager.post(new Runnable() {
            @Override
            public void run() {
                int position = sharedPref.getInt("LastReadPage", -1);
                if (position != -1) mViewpager.setCurrentItem(position, true);
            }
        });
    }

    /**
     * The list starts hidden; the guide view toggles it. Tapping a row moves the pager to the
     * position stored in the row's tag, which in turn triggers onPageSelected.
     */
    private void initListView() {
        mListView = findViewById(R.id.lvGuide);
        mListView.setVisibility(View.GONE);
        PdfGuideAdapter adapter = new PdfGuideAdapter(this, mPDFManager, mapBookmark);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                mViewpager.setCurrentItem(position);
            }
        });
        mListView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(adapter);
    }

    /**
     * set Listener
     */
    protected void setListener() {
        mSearchTextButton.setOnClickListener(onClickListener);
        mShareButton.setOnClickListener(onClickListener);
        mSaveButton.setOnClickListener(onClickListener);
        mOpenWithButton.setOnClickListener(onClickListener);
        mCancelButton.setOnClickListener(onClickListener);

        mSearchBack.setOnClickListener(onClickListener);
        mSearchFwd.setOnClickListener(onClickListener);
        mOutlineAction.setOnClickListener(onClickListener);
        mBrightnessButton.setOnClickListener(onClickListener);
        mBookMarkButton.setOnClickListener(onClickListener);
        mPageMode.setOnClickListener(onClickListener);
        mSearchTextButton.setTag(BTN_SEARCH_TEXT_ID);
        mShareButton.setTag(BTN_SHARE_ID);
        mSaveButton.setTag(BTN_SAVE_ID);
        mOpenWithButton.setTag(BTN_OPEN_WITH_ID);
        mCancelButton.setTag(BTN_CANCEL_ID);

        mSearchBack.setTag(BTN_SEARCH_PREVIOUS_ID);
        mSearchFwd.setTag(BTN_SEARCH_NEXT_ID);
        mOutlineAction.setTag(BTN_OUTLINE_ID);
        mBrightnessButton.setTag(BTN_BRIGHTNESS_ID);
        mBookMarkButton.setTag(BTN_BOOKMARK_ID);
        mPageMode.setTag(BTN_PAGEMOOD_ID);


        // The selected state of the guide view records whether the list is open, so each tap
        // alternates between showing and hiding it.
        vGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!vGuide.isSelected()) {
                    mListView.setVisibility(View.VISIBLE);
                    vGuide.setSelected(true);
                } else {
                    mListView.setVisibility(View.GONE);
                    vGuide.setSelected(false);
                }
            }
        });


    }

    /**
     * Does nothing until a document is open. It slides the top layout down from one bar height
     * above its place over 200 ms and shows the page counter when the slide ends.
     */
    private void showButtons() {
        if (mPDFManager == null) {
            return;
        }

        // The flag changes before the animation runs, so a second tap during the slide goes to
        // hideButtons.
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            TranslateAnimation slide = new TranslateAnimation(0, 0, -mfltoplayout.getHeight(), 0);
            slide.setDuration(200);

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mTopBarSwitcher.setVisibility(View.VISIBLE);
                    mfltoplayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPageNumberView.setVisibility(View.VISIBLE);

                }
            });
            mfltoplayout.setAnimation(slide);
            mfltoplayout.startAnimation(slide);
        }

    }

    /**
     * Slides the top layout up by the switcher's height over 200 ms, then hides the counter, bars,
     * slider and outline button once the slide ends.
     */
    private void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -mTopBarSwitcher.getHeight());
            slide.setDuration(200);

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPageNumberView.setVisibility(View.INVISIBLE);
                    mTopBarSwitcher.setVisibility(View.INVISIBLE);
                    mPageSlider.setVisibility(View.INVISIBLE);
                    mfltoplayout.setVisibility(View.INVISIBLE);
                    mOutlineAction.setVisibility(View.INVISIBLE);
                }
            });

            mfltoplayout.setAnimation(slide);
            mfltoplayout.startAnimation(slide);
        }
    }

    /**
     * Toggles the bookmark for the current page, both in the database and in the shared map, then
     * refreshes the icon and the list. The database is closed in each branch before the map is
     * touched.
     */
    private void bookmarkAction() {
        DBBookmark dbBookmark = new DBBookmark(this).open();
        // Rows are matched by the file's absolute path and zero-based page index.
        if (!dbBookmark.isMarkFormPath(downLoadPdfFile.getAbsolutePath(), currentIndex)) {
            String dateTime = "" + Utils.getCurrentTiem();
            dbBookmark.addBookmark(downLoadPdfFile.getAbsolutePath(), downLoadPdfFile.getName(), currentIndex, "-", dateTime);
            dbBookmark.close();
            BookmarkData bookmarkData = new BookmarkData();
            bookmarkData.filePath = downLoadPdfFile.getAbsolutePath();
            bookmarkData.bookName = downLoadPdfFile.getName();
            bookmarkData.page = currentIndex;
            bookmarkData.markName = "-";
            bookmarkData.addTime = dateTime;
            this.mapBookmark.put(currentIndex, bookmarkData);
            // The message is 1-based; e.g. currentIndex 4 shows "Page 5 bookmark added".
            Toast.makeText(this, "Page " + (currentIndex + 1) + " bookmark added", Toast.LENGTH_LONG).show();
        } else {
            // Removal gives no toast; the icon change is the only feedback.
            dbBookmark.deleteBookmarkFromPath(downLoadPdfFile.getAbsolutePath(), currentIndex);
            dbBookmark.close();
            this.mapBookmark.remove(currentIndex);
        }
        // The icon is set from the map, so the map must be updated first; the list then redraws
        // its bookmark marks from the same map.
        setCurrentPageBookMarkStatus();
        mListView.getAdapter().notifyDataSetChanged();
    }

    private void setCurrentPageBookMarkStatus() {
        // The null check covers calls after onDestroy has set the map to null.
        if (this.mapBookmark != null && this.mapBookmark.size() > 0 && this.mapBookmark.containsKey(currentIndex)) {
            this.mBookMarkButton.setImageResource(R.drawable.ic_action_bookmark_after);
        } else {
            this.mBookMarkButton.setImageResource(R.drawable.ic_action_bookmark_before);
        }
    }

    /**
     * Reloads every bookmark of the current file from the database into the map.
     */
    public void ReadBookmark() {
        DBBookmark dbBookmark = new DBBookmark(this).open();
        ArrayList<BookmarkData> allBookmarks = dbBookmark.getAllFormPath(downLoadPdfFile.getAbsolutePath());
        dbBookmark.close();
        if (this.mapBookmark == null) {
            this.mapBookmark = new HashMap<Integer, BookmarkData>();
        }
        // Clearing and refilling the same instance keeps any adapter that holds this map looking
        // at current data.
        this.mapBookmark.clear();
        for (BookmarkData bookData : allBookmarks) {
            // If two rows share a page, the later row replaces the earlier one in the map.
            this.mapBookmark.put(bookData.page, bookData);
        }
    }

    /**
     * Releases the document, deletes the decrypted copy if there is one and drops the bookmarks,
     * then reports the time spent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPDFManager != null)
            mPDFManager.recycle();
        if (tempFile != null) tempFile.delete();
        if (mapBookmark != null) {
            mapBookmark.clear();
            mapBookmark = null;
        }

        // Whole seconds since onCreate, rounded down; e.g. 95,400 ms gives 95.
        long timeSpent = (System.currentTimeMillis() - startTime) / 1000;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("screenname", "PDFActivity");
        map.put("eventkey", "USER_EVENTS");
        map.put("eventAction", "Time spent on title");
        map.put("eventLabel", PapyrusConst.CURRENT_BOOK_NAME + " - " + PapyrusConst.CURRENT_BOOK_ID);
        map.put("eventValue", timeSpent + "");
        TrackEvent(map, mContext);

    }

    /**
     * Passed to PdfImageAdapter; onToggle switches the top bar between shown and hidden.
     */
    public interface ToggleListener {
        public void onToggle();
    }
}
