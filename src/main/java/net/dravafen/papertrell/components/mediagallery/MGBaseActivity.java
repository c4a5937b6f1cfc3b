/*
 * Base for media gallery screens. onCreate applies the screen configuration and records the
 * context, the component data and whether the instance id changed since the last gallery.
 * onPostCreate then reads the ComponentProperties section into protected fields and calls the
 * subclass's setComponentUI, which renders with those values. The helpers build a selection
 * drawable, a menu text width and a full-size empty-list overlay. The static instanceId and
 * menuItembgColor are shared by every gallery instance.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public abstract class MGBaseActivity extends PapyrusBaseLibraryActivity {

    public interface MGInterface {
        public void onItemClicked(View convertView, final ContentData item, boolean showGallery);
    }

    /**
     * Stores the page name and, in the background, only begins a fragment transaction. It returns
     * "EXECUTED", which onPostExecute ignores.
     */
    public class initQuickControls extends AsyncTask<String, Void, String> {
        String fromPage = "";

        public initQuickControls(String fromPage) {
            this.fromPage = fromPage;
        }

        @Override
        protected String doInBackground(String... paths) {

            fragManager.beginTransaction();

            return "EXECUTED";
        }

        @Override
        protected void onPostExecute(final String result) {

        }

    }

    public void updateQuickControl(){
    }

    protected ComponentData componentData;
    protected Context mContext;
    /**
     * Set by initialize to true whenever this launch carries a different instance id from the last
     * one seen.
     */
    protected boolean componentChanged = true;
    protected String exp = "";
    protected String headerBG;
    protected String headerText;
    protected Drawable drSelectedItemColor;
    protected String title;
    protected int menuTextWidth;
    protected String titleImage, titleForegroundImage, galleryBackground;
    protected Boolean showImageGallery = false;
    protected String buttonBackground = "";

    /**
     * Static, so the last parsed ButtonBackground colour is visible to every class. It is
     * transparent when the value does not start with "#".
     */
    public static int menuItembgColor;
    protected String strCaptionBg;

    /**
     * Transparent and opaque white are the defaults. They are replaced only when the property
     * value contains "#".
     */
    protected int captionBackGround = 0x00000000;
    protected String strCaptionForeColor;
    protected int captionForeColor = 0xffffffff;
    protected String subTitle;
    protected String titleNameTextColor;
    protected String subTitleTextColor;
    protected HashMap<String, String> mapPropertyList;
    private FragmentManager fragManager = null;

    protected boolean enableSwipe;

    protected String headerTextColor;
    protected String strAlbumBg;
    protected boolean allowStreamFromServer;
    protected boolean allowDownloadFromServer;

    /**
     * Static, so it outlives an activity instance. That is how initialize can compare a new launch
     * with the previous one.
     */
    protected static String instanceId;

    protected Drawable getSelectedItemDrawable() {

        // Falls back to "#44bbbbbb" when the property is absent, and caches the built selector in
        // drSelectedItemColor.
        String selectionColor = Utils.getKeyValue(mapPropertyList, "SelectedItemColor", "#44bbbbbb");
        drSelectedItemColor = ColorUtils.getLVSelector(mContext, selectionColor);
        return drSelectedItemColor;
    }

    protected void setMenuTVWidth() {
        DisplayUtils.setCurrentScreenDimension(mContext);
        // Display width minus 100, so a 720-wide screen gives 620.
        menuTextWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - 100;
    }


    /**
     * Adds a centred overlay to the list's parent, which must be a ViewGroup. Text size is 24 on
     * tablets and 18 otherwise, on a semi-transparent black background.
     */
    protected PTextView setEmptyView(ListView lvList, String text) {

        PTextView emptyView = new PTextView(this, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        emptyView.setLayoutParams(layoutParams);
        emptyView.setText(text);
        emptyView.setTextSize(PapyrusConst.IS_TABLET ? 24f : 18f);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setBackgroundColor(Color.parseColor("#77000000"));
        ((ViewGroup) (lvList.getParent())).addView(emptyView);
        return emptyView;
    }


    private void initialize() {
        // mContext is set first because the later helpers and the subclass use it.
        mContext = this;
        fragManager = getSupportFragmentManager();
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        String strInstanceId = getIntent().getStringExtra("instnaceId");

        // A null previous id, or a different one, marks a change. The comparison ignores case, so
        // "A1" then "a1" counts as unchanged.
        if (instanceId == null || !instanceId.equalsIgnoreCase(strInstanceId))
            componentChanged = true;
        else
            componentChanged = false;
        instanceId = strInstanceId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected boolean showHeaderText;

    private void parseComponentProperties() {
        // Only the first property map is used. When parsing returns null, every field keeps its
        // default and setComponentUI still runs.
        ArrayList<HashMap<String, String>> list = DataProcessor.parseProperties(
                "/sections/section[@name='ComponentProperties']/properties", componentData);
        if (list != null) {

            mapPropertyList = list.get(0);

            exp = Utils.getKeyValue(mapPropertyList, "Content","");
            titleImage = Utils.getKeyValue(mapPropertyList, "TitleImage","");

            title = Utils.getKeyValue(mapPropertyList, "Title","");

            titleNameTextColor = Utils.getKeyValue(mapPropertyList, "TitleNameTextColor","");
            subTitle = Utils.getKeyValue(mapPropertyList, "SubTitle","");
            subTitleTextColor = Utils.getKeyValue(mapPropertyList, "SubTitleTextColor","");
            titleForegroundImage = Utils.getKeyValue(mapPropertyList, "TitleForegroundImage","");
            galleryBackground = Utils.getKeyValue(mapPropertyList, "GalleryBackground","");
            headerBG = Utils.getKeyValue(mapPropertyList, "HeaderBackground","");
            headerText = Utils.getKeyValue(mapPropertyList, "HeaderText","");
            buttonBackground = Utils.getKeyValue(mapPropertyList, "ButtonBackground", "#ffffff");
            strCaptionBg = Utils.getKeyValue(mapPropertyList, "CaptionBackground", "");

            strCaptionForeColor = Utils.getKeyValue(mapPropertyList, "CaptionForeColor", "");

            // The checks for "#" keep Color.parseColor from receiving the empty defaults.
            if (strCaptionBg != null && strCaptionBg.contains("#"))
                captionBackGround = Color.parseColor(strCaptionBg);
            if (strCaptionForeColor != null && strCaptionForeColor.contains("#"))
                captionForeColor = Color.parseColor(strCaptionForeColor);


            if (buttonBackground.startsWith("#"))
                menuItembgColor = Color.parseColor(buttonBackground);
            else
                menuItembgColor = 0x00000000;


            headerTextColor = Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff");
            strAlbumBg = Utils.getKeyValue(mapPropertyList, "AlbumArt", null);
            // Written to a static in PlayerConstants, so it affects the player globally and
            // defaults to true.
            PlayerConstants.CONTINUOUS_PLAY = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ContinuousPlay", "true"));


            // Boolean.parseBoolean ignores case, so the "True" default yields true and any value
            // other than "true" yields false.
            showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "True"));
            // The EnableDelete property drives the swipe flag passed to the list adapter.
            enableSwipe = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "EnableDelete", "False"));

            allowStreamFromServer = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "AllowStreamFromServer", "true"));
            allowDownloadFromServer = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "AllowDownloadFromServer", "true"));
        }

        setComponentUI();
    }

    protected abstract void setComponentUI();

    /**
     * Order matters: screen configuration, then initialize (which sets mContext and
     * componentData). Property parsing, which finally calls the subclass setComponentUI, waits
     * for onPostCreate, when the subclass has set its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setScreenConfiguration(this);
        initialize();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has returned, so its views are bound when
        // setComponentUI is reached.
        parseComponentProperties();
    }
}
