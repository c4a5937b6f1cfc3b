/*
 * Drives a RecyclerView list of audio and video items. Each row shows a caption, thumbnail,
 * duration, a PDF button and a download button with a progress loader. The full constructor starts
 * a local VideoServer and then, in init, rebuilds the shared PlayerConstants.VIDEO_LIST, so the
 * player can open an item by position only. Local files are played through server urls, and other
 * items through their downloadUrl. Downloads go through the DownloadTracker one at a time, using
 * static queues that outlive the adapter. Progress, completion and error arrive as local
 * broadcasts, which update the row of the active item.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.util.Assertions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.SubTitleTracks;
import net.dravafen.papertrell.components.mediagallery.exo.videoplayer.PlayerActivity;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.swipeLayoutView.SwipeRevealLayout;
import net.dravafen.papertrell.customviews.swipeLayoutView.ViewBinderHelper;
import net.dravafen.papertrell.exoplayer.DemoUtil;
import net.dravafen.papertrell.exoplayer.MediaItem;
import net.dravafen.papertrell.exoplayer.MediaMetadata;
import net.dravafen.papertrell.exoplayer.PlaylistHolder;
import net.dravafen.papertrell.exoplayer.RenderersFactory;
import net.dravafen.papertrell.exoplayer.manager.DownloadTracker;
import net.dravafen.papertrell.exoplayer.util.Log;
import net.dravafen.papertrell.exoplayer.util.Util;
import net.dravafen.papertrell.exoplayer.video.VideoServer;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DownloadHandler;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.LoaderView;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AudioVideoListAdapter extends RecyclerView.Adapter<AudioVideoListAdapter.HolderView> {

    /**
     * Static and overwritten by init and by every bind, so it holds the key of whichever item was
     * handled last, for example "media_a.mp4" for the url "media/a.mp4".
     */
    protected static String filePathKey;
    /**
     * Static SD card path of the last item handled by init or onBindViewHolder.
     */
    protected static String videoLocalPath;
    /**
     * Download state is static, so it outlives adapter instances. The head of activeDownloads is
     * the active download, pendingDownloads is a first-in first-out queue, and
     * mapPendingDownloadObject mirrors that queue by downloadUrl.
     */
    private static LinkedList<ContentData> activeDownloads = new LinkedList<ContentData>();
    /**
     * Keyed by downloadUrl; an exact key match is the first duplicate check when a download is
     * queued.
     */
    private static HashMap<String, ContentData> mapPendingDownloadObject = new HashMap<>();
    private static Queue<PendingDownload> pendingDownloads = new LinkedList<PendingDownload>();
    /**
     * Row holder by item url. A later bind for the same url replaces the entry, so lookups reach
     * the row that was bound last.
     */
    public static HashMap<String, HolderView> mapHolderViews = new HashMap<>();
    /**
     * Status preferences by downloadUrl. Only the first instance stored for a url is kept, and
     * completion and error look it up by the url in the broadcast.
     */
    private static HashMap<String, SharedPreferences> mapDownloadSharedPreferences = new HashMap<String, SharedPreferences>();
    DownloadHandler downloadHandler;
    /**
     * Item list backing the adapter. Its order must match VIDEO_LIST, because both are indexed by
     * the same position.
     */
    private List<ContentData> contentList;
    private LayoutInflater inflater;
    private Context mContext;
    private int resourceid;
    /**
     * Text color applied to non-group captions in onBindViewHolder.
     */
    private int captionForeColor;
    private int menuHeight;
    private int groupViewHeight;
    private Drawable menuitemDrawable;
    private String menuItemBg;
    private RelativeLayout.LayoutParams iconParams;
    /**
     * Grows by one null entry for each group row bound past its current size.
     */
    private ArrayList<Bitmap> cachThumbList = new ArrayList<>();
    private GlideLib glideLib;
    private Bundle imgExtra = null;
    private int fontSize;
    private ViewBinderHelper viewBinderHelper;
    private MGBaseActivity.MGInterface mgInterface;
    /**
     * When false, every row stays drag-locked; when true, only rows whose stored status marks a
     * finished download can be swiped.
     */
    boolean enableSwipe;
    /**
     * Serves local files to the player; started in startServer and stopped in onDestroy.
     */
    VideoServer videoServer;
    /**
     * allowDownloadFromServer decides whether the download button can appear, and
     * allowStreamFromServer whether a row may play before its file is local.
     */
    private boolean allowDownloadFromServer, allowStreamFromServer;
    RecyclerView recyclerView;
    /**
     * Polling timer created by startTimer and cancelled by stopProgressTimer.
     */
    private Timer timerProgress;
    /**
     * The item being downloaded and the row view that receives its progress. It is set by
     * downloadAudio and repointed by onBindViewHolder when the active item's row is rebound.
     */
    private PendingDownload pendingDownload;
    /**
     * Static downloadUrl of the last bound row; onBindViewHolder compares it with the queues.
     */
    protected static String downloadURL;
    MGPdfListener mgPdfListener;
    /**
     * Status preferences of the last bound row; setDownloadingFromURL and downloadingFromURL act
     * on whichever row that is.
     */
    private SharedPreferences sharedPref;
    private DownloadTracker downloadTracker;
    private boolean sampling;
    private MenuItem preferExtensionDecodersMenuItem;
    /**
     * Chooses the host activity type for the tracker call and hides subtitle and duration in rows.
     */
    boolean isFromMG02 = false;
    /**
     * Each message posts progUpdate to the UI thread, so mContext must be an Activity.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            ((Activity) mContext).runOnUiThread(progUpdate);
        }
    };

    private Runnable progUpdate = new Runnable() {
        public void run() {

        }
    };

    /**
     * Shorter constructor: it sets up layout values only. It starts no server, registers no
     * receiver, builds no VIDEO_LIST and leaves the download tracker unset.
     */
    public AudioVideoListAdapter(Context mContext, int resource, List<ContentData> objects, int txtcolor, String iconbg) {
        this.resourceid = resource;
        this.contentList = objects;
        this.mContext = mContext;
        this.captionForeColor = txtcolor;
        this.menuHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        // Group rows are two thirds of the menu height, for example 90 gives 60.
        this.groupViewHeight = (int) (this.menuHeight / 1.5);
        this.menuItemBg = iconbg;
        int menuIconHeight = (int) (PapyrusConst.layoutHeights.getMenuComponenentItemHeight() * 1.0f);
        this.iconParams = new RelativeLayout.LayoutParams(menuIconHeight, menuIconHeight);
        imgExtra = new Bundle();
        imgExtra.putInt("maxWidth", 0);
        inflater = (LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Font size is 18 on extra-high-resolution tablets, 25 on other tablets and 15 elsewhere.
        fontSize = PapyrusConst.IS_TABLET ? PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 18 : 25 : 15;

        menuItemBg.startsWith("#");

        viewBinderHelper = new ViewBinderHelper();
    }

    /**
     * Full constructor. It registers the download receiver, starts the server and then runs init.
     * init needs videoServer to turn local paths into server urls, so startServer must come first.
     */
    public AudioVideoListAdapter(Context mContext, int resource, List<ContentData> objects, int txtcolor, String iconbg,
            boolean enableSwipe, MGBaseActivity.MGInterface mgInterface, RecyclerView recyclerView,
            boolean isFromMG02, MGPdfListener mgPdfListener, boolean allowDownloadFromServer, boolean allowStreamFromServer) {
        this.resourceid = resource;
        this.contentList = objects;
        this.mContext = mContext;
        this.isFromMG02 = isFromMG02;
        this.mgPdfListener = mgPdfListener;
        this.captionForeColor = txtcolor;
        this.menuHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        this.groupViewHeight = (int) (this.menuHeight / 1.5);
        this.menuItemBg = iconbg;
        this.recyclerView = recyclerView;
        PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        imgExtra = new Bundle();
        imgExtra.putInt("maxWidth", 0);
        inflater = (LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Same font rule as the other constructor, except that phones get 16.
        fontSize = PapyrusConst.IS_TABLET ? PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 18 : 25 : 16;

        menuItemBg.startsWith("#");
        this.enableSwipe = enableSwipe;
        this.mgInterface = mgInterface;

        viewBinderHelper = new ViewBinderHelper();
        this.allowDownloadFromServer = allowDownloadFromServer;
        this.allowStreamFromServer = allowStreamFromServer;
        downloadTracker = DemoUtil.getDownloadTracker(mContext);
        // Receives progress, completion and error broadcasts; onPause unregisters it and onResume
        // registers it again.
        LocalBroadcastManager.getInstance(mContext).registerReceiver((broadcastReceiver),
                new IntentFilter("custom-action-local-broadcast")
        );
        startServer();
        init();

    }

    /**
     * Binding a ServerSocket to port 0 makes the system pick a free port. The port is still
     * readable after close, and VideoServer is started on it. On an IOException the trace is
     * printed and videoServer stays null.
     */
    private void startServer() {
        try {
            ServerSocket s = new ServerSocket(0);
            s.close();
            int port = s.getLocalPort();
            videoServer = new VideoServer(port);
            videoServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills VIDEO_LIST with one entry per non-null item. Downloaded files get a server url and are
     * flagged as internal, while the rest use downloadUrl as both url and path.
     */
    private void init() {
        try{
            // VIDEO_LIST is static and shared with the player. It is rebuilt here with one entry
            // per non-null item, in contentList order, and the player only gets an index into it.
            if (PlayerConstants.VIDEO_LIST!=null && PlayerConstants.VIDEO_LIST.size()>0){
                PlayerConstants.VIDEO_LIST.clear();
            }
            for (int i=0;i<contentList.size();i++){
                ContentData albumVideo=contentList.get(i);
                if (albumVideo!=null){
                    String url=albumVideo.url;
                    if (url!=null){
                        filePathKey = url.replace("/", "_");
                    }
                    videoLocalPath = FileUtils.getSDCardPathOf(url);
                    // Decides whether the item plays from local storage or from its downloadUrl.
                    boolean fileExists = FileUtils.fileExists(videoLocalPath);
                    if (fileExists) {
                        String serverUrl = videoServer.convertToServerUrl(videoLocalPath, mContext);
                        PlayerConstants.VIDEO_LIST.add(readEntry(serverUrl, albumVideo.caption, true, videoLocalPath,albumVideo.subTitleTracks));
                    }else {
                        PlayerConstants.VIDEO_LIST.add(readEntry(albumVideo.downloadUrl, albumVideo.caption, false, albumVideo.downloadUrl,albumVideo.subTitleTracks));
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps one item in a PlaylistHolder with a one-item media list. It carries the uri, a path,
     * the title, a mime type derived from the uri's content type, and subtitles when there are
     * any. The flag tells the holder whether the source is a local file.
     */
    private PlaylistHolder readEntry(String url, String title, boolean isInternalFileSource, String pathOfFile, List<SubTitleTracks> subTitleTracksList) throws IOException {

        MediaItem.Builder builder = new MediaItem.Builder();

        // Null url or path becomes an empty string, because Uri.parse rejects null.
        if (pathOfFile==null){
            pathOfFile="";
        }
        if (url==null){
            url="";
        }
        Uri uri = Uri.parse(url);
        Uri path=Uri.parse(pathOfFile);
        // The null argument means no extension override, so the type is inferred from the uri
        // alone.
        int type = Util.inferContentType(uri, null);
        String adaptiveMimeType = Util.getAdaptiveMimeTypeForContentType(type);
        builder.setUri(uri).setPath(path).setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                .setMimeType(adaptiveMimeType);
        List<MediaItem.Subtitle> subtitles=getSubTitleList(subTitleTracksList);
        // Subtitles are set only when at least one track was built.
        if (subtitles!=null && subtitles.size()>0) {
            builder.setSubtitles(subtitles);
        }

        return new PlaylistHolder(title, Collections.singletonList(builder.build()),isInternalFileSource);
    }

    /**
     * Turns subtitle tracks into MediaItem subtitles, skipping null tracks and tracks without src.
     * An empty list is returned when there are no tracks.
     */
    private List<MediaItem.Subtitle> getSubTitleList(List<SubTitleTracks> subTitleTracksList){
        List<MediaItem.Subtitle> subTitlesList=new ArrayList<>();
        if (subTitleTracksList!=null && subTitleTracksList.size()>0){
            for (int i=0;i<subTitleTracksList.size();i++){
                SubTitleTracks subContent=subTitleTracksList.get(i);
                if (subContent!=null && subContent.src!=null){
                    String src=subContent.src;
                    // A src not starting with "http" is a local path, because "https" also starts
                    // with "http". If that file exists on the SD card, it is served through the
                    // video server. Otherwise src is used unchanged.
                    if (!src.startsWith("http") && !src.startsWith("https")){
                        if (src!=null) {
                            src.replace("/", "_");
                            boolean fileExists = FileUtils.fileExists(FileUtils.getSDCardPathOf(src));
                            if (fileExists) {
                                String serverUrl = videoServer.convertToServerUrl(FileUtils.getSDCardPathOf(src),mContext);
                                src=serverUrl;
                            }
                        }
                    }
                    // The label must be non-null, or Assertions.checkNotNull throws with the given
                    // message.
                    MediaItem.Subtitle subtitle=new MediaItem.Subtitle(Uri.parse(src),
                            Assertions.checkNotNull(subContent.label, "subtitle_mime_type is required if subtitle_uri is set."),
                            subContent.srclang);
                    subTitlesList.add(subtitle);
                }
            }
        }
        return subTitlesList;
    }

    /**
     * getItemViewType returns the position, so each position has its own view type and holders are
     * never reused across positions.
     */
    @Override
    public HolderView onCreateViewHolder(ViewGroup viewGroup, int position) {
        View myView = LayoutInflater.from(mContext).inflate(resourceid, viewGroup, false);
        return new AudioVideoListAdapter.HolderView(myView);
    }

    /**
     * A row counts as downloaded when the file exists at the given path or the tracker reports the
     * media item as downloaded. The tracker is asked only when the item is downloadable, meaning
     * the unsupported-string id is 0.
     */
    private boolean isFileDownloaded(String url, PlaylistHolder playerItem){
        boolean isDrmSupported=getDownloadUnsupportedStringId(playerItem) == 0;
        boolean fileExists = FileUtils.fileExists(url);
        boolean isExoDrmFileDownloded=false;
        if (isDrmSupported){
            isExoDrmFileDownloded=downloadTracker.isDownloaded(playerItem.mediaItems.get(0));
        }
        if (fileExists || isExoDrmFileDownloded) {
           return true;
       }else return false;
    }

    /**
     * Binds one row. It sets texts and visibility, registers the holder by url, reflects queue
     * state with a loader, wires clicks and applies the swipe lock and background.
     */
    @Override
    public void onBindViewHolder(HolderView holder, int position) {
        // No null check, so every item in contentList must be non-null here.
        final ContentData albumVideo = contentList.get(position);

        // The PDF button is hidden when the item has no media properties or an empty list.
        if (albumVideo.mediaPropertyList != null){
            if (albumVideo.mediaPropertyList.size() <= 0)
                holder.btnpdf.setVisibility(View.GONE);

        }else{
            holder.btnpdf.setVisibility(View.GONE);
        }
        // The holder is stored as the item view's tag so that progress and loader code can get the
        // holder from the view.
        holder.itemView.setTag(holder);
        holder.btnDownloadVideo.setColorFilter(Color.parseColor("#000000"));
        if (isFromMG02){
            holder.tvSubTitle.setVisibility(View.GONE);
            holder.tvDuration.setVisibility(View.GONE);
        }else{
            // duration is a whole number of seconds stored as text, for example "3725", which is
            // shown as "1:2:5".
            if(albumVideo.duration!=null && !albumVideo.duration.equalsIgnoreCase("")){
                holder.tvDuration.setText(calculateTime(Long.valueOf(albumVideo.duration)));
            }
            // Outside MG02, subcaption must be non-null. An empty subcaption hides the view.
            if (albumVideo.subcaption.equalsIgnoreCase("")){
                holder.tvSubTitle.setVisibility(View.GONE);
            }
            holder.tvSubTitle.setText(albumVideo.subcaption);
        }
        mapHolderViews.put(albumVideo.url, holder);

        String url=albumVideo.url;
        if (url!=null){
            filePathKey = url.replace("/", "_");
        }
        // VIDEO_LIST is read by adapter position, so its entries must follow contentList order as
        // built in init.
        PlaylistHolder playerItem = PlayerConstants.VIDEO_LIST.get(position);
        videoLocalPath =FileUtils.getSDCardPathOf(url);
        boolean isVideoAvailable=isFileDownloaded(videoLocalPath,playerItem);
        // The download button is hidden when the file is already present, or when downloads from
        // the server are not allowed.
        if (isVideoAvailable || !allowDownloadFromServer) {
            holder.btnDownloadVideo.setVisibility(View.GONE);
        }
        downloadURL = albumVideo.downloadUrl;
        // Preferences are named per item from filePathKey, so each item keeps its own download
        // status across sessions.
        sharedPref = mContext.getSharedPreferences(
                "net.dravafen.papertrell.videoplayer_status_" + filePathKey, Activity.MODE_PRIVATE);
        if (!mapDownloadSharedPreferences.containsKey(albumVideo.downloadUrl)) {
            mapDownloadSharedPreferences.put(albumVideo.downloadUrl, sharedPref);
        }
        // Reads 4 when no status has been written for this item yet.
        int downloadingStatus = getDownloadStatus(sharedPref);
        // When this row is the active download, progress is redirected to this row's view and its
        // loader is shown again after rebinding.
        if (activeDownloads.size() > 0) {
            ContentData video = activeDownloads.get(0);
            if (downloadURL.equalsIgnoreCase(video.downloadUrl)) {
                if (video != null) {
                    if (mapHolderViews.containsKey(video.url)) {
                        pendingDownload = new PendingDownload(video, holder.itemView);
                        holder.updateUI(video);
                    }
                }
            }
        }

        // A row whose downloadUrl is still queued shows an empty loader until its turn comes.
        if (pendingDownloads != null && pendingDownloads.size() > 0) {
            for (PendingDownload temp : pendingDownloads) {
                if (temp != null && temp.video != null) {
                    if (downloadURL.equalsIgnoreCase(temp.video.downloadUrl)) {
                        holder.addLoaderView();
                        break;
                    }
                }
            }
        }
        // A null isGroup is treated as a regular item from here on.
        if (albumVideo.isGroup==null)
            albumVideo.isGroup = false;
        // The position is stored as a tag, and click handlers read it back to index contentList and
        // VIDEO_LIST.
        holder.btnDownloadVideo.setTag(position);
        holder.tvCaption.setTag(position);
        holder.tvCaption.setTypeFace(10);
        holder.btnpdf.setTag(position);
        // Reports the clicked position, read back from the tag, to the listener if there is one.
        holder.btnpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mgPdfListener!=null)
                mgPdfListener.onPdfClick(((int) view.getTag()));
            }
        });
        // Starts or queues a download when the network is available. The button is hidden
        // afterwards, even if the item was reported as unsupported.
        holder.btnDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.checkNetworkAndShowToast(mContext, true)) {
                    try {
                        onSampleDownloadButtonClicked(view);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    view.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mContext, "Internet required", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.llContentView.setTag(position);
        // Playback rule: in MG02, or when streaming is allowed, the item plays at once. Otherwise
        // it must be on local storage or held by the tracker, and if not a toast asks for a
        // download first.
        holder.llContentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = ((int) v.getTag());
                if (isFromMG02){
                    playVideo(pos);
                }else{
                    if (allowStreamFromServer){
                        playVideo(pos);
                    }else {
                        ContentData albumVideo = contentList.get(pos);
                        String newVideoUrl = albumVideo.url;
                        if (url!=null){
                            newVideoUrl.replace("/", "_");
                        }
                        PlaylistHolder data = PlayerConstants.VIDEO_LIST.get(pos);
                        // Uses the same check as at bind time, with the VIDEO_LIST entry at the
                        // clicked position.
                        boolean isVideoAvailable=isFileDownloaded(FileUtils.getSDCardPathOf(newVideoUrl),data);
                        if (isVideoAvailable){
                            playVideo(pos);
                        }else{
                            Toast.makeText(mContext, "You Need to download first before playing", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        if (albumVideo.isGroup == null)
            albumVideo.isGroup = false;
        // itemView must be a SwipeRevealLayout for these casts to succeed.
        if (enableSwipe) {
            // status 2 marks a finished download
            if (downloadingStatus == 2) {
                ((SwipeRevealLayout) holder.itemView).setLockDrag(false);
            } else {
                ((SwipeRevealLayout) holder.itemView).setLockDrag(true);
            }
        } else {
            ((SwipeRevealLayout) holder.itemView).setLockDrag(true);
        }

        // Group rows show groupName and no thumbnail. Item rows show caption, color and a
        // thumbnail bounded by 1.9 times the menu item height.
        if (albumVideo.isGroup) {
            holder.tvCaption.setText(albumVideo.groupName);
            holder.tvCaption.setTextSize(fontSize);
            holder.tvCaption.setPadding(10, 10, 10, 10);
            holder.ivThumb.setVisibility(View.GONE);
            if (position >= cachThumbList.size()) {
                cachThumbList.add(null);
            }

        } else {
            holder.tvCaption.setText(albumVideo.caption);
            holder.tvCaption.setTextColor(captionForeColor);
            holder.tvCaption.setTextSize(fontSize);
            holder.ivThumb.setVisibility(View.VISIBLE);
            int thumbWidth = (int) (PapyrusConst.layoutHeights.getMenuComponenentItemHeight() * 1.9f);
            holder.ivThumb.setMaxHeight(thumbWidth);
            holder.ivThumb.setMaxWidth(thumbWidth);
            // decodeFile returns null for a missing or unreadable file, and that clears the
            // thumbnail.
            Bitmap imgFromURI = BitmapFactory.decodeFile((new File(FileUtils.getSDCardPathOf(albumVideo.thumbnail)).getPath()));
            holder.ivThumb.setImageBitmap(imgFromURI);

        }

        // The default color is applied first. A "#" value then overrides it with that color, while
        // any other value is taken as an image path on the SD card and loaded by Glide.
        holder.ivBg.setBackgroundColor(MGBaseActivity.menuItembgColor);
        if (menuItemBg.startsWith("#"))
            holder.ivBg.setBackgroundColor(Color.parseColor(menuItemBg));
        else {
            File backgroundImageFile = new File (FileUtils.getSDCardPathOf(menuItemBg));
            GlideLib glideLib = new GlideLib(mContext, backgroundImageFile, 0, imgExtra);
            glideLib.loadImageInto(holder.ivBg, new GlideListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed(GlideException failReason, Object model, Target<Drawable> target, boolean isFirstResource, ImageView ivBackground) {

                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage, int imageWidth, int imageHeight) {

                }
            });
        }
        holder.ivBg.setImageDrawable(menuitemDrawable);
        // The swipe layout is bound under downloadUrl as its key, and only when the item has one.
        if (albumVideo != null && albumVideo.downloadUrl != null)
            viewBinderHelper.bind(holder.swipeLayout, albumVideo.downloadUrl);
        holder.itemView.invalidate();
        if (!isFromMG02){
            holder.swipeLayout.setBackgroundColor(Color.WHITE);
        }
    }
    /**
     * Opens the player with only the position. PlayerActivity reads the entry at that index from
     * VIDEO_LIST.
     */
    private void playVideo(int clickPosition) {
    Intent intent=new Intent(mContext, PlayerActivity.class);
    // False unless the preferExtensionDecodersMenuItem field holds a checked item.
    intent.putExtra("prefer_extension_decoders", isNonNullAndChecked(preferExtensionDecodersMenuItem));
    intent.putExtra("PLAY_POSITION",clickPosition);
    mContext.startActivity(intent);

    }

    /**
     * Handles a download button click. The entry is built from downloadUrl, unsupported items stop
     * with a toast, and the row gets a loader. The download then starts now when nothing is
     * active, or is queued otherwise.
     */
    private void onSampleDownloadButtonClicked(View view) throws IOException {

        int pos = (int) view.getTag();
        ContentData album = contentList.get(pos);
        PlaylistHolder playerItem = readEntry(album.downloadUrl, album.caption, false, album.downloadUrl,album.subTitleTracks);
        int downloadUnsupportedStringId = getDownloadUnsupportedStringId(playerItem);
        if (downloadUnsupportedStringId != 0) {
            Toast.makeText(mContext, downloadUnsupportedStringId,  Toast.LENGTH_LONG).show();
            return;
        }
        if (Utils.checkNetworkAndShowToast(mContext, true)) {
            // The row is found by adapter position, which means it must currently be laid out.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition((Integer) view.getTag());
            View itemView = holder.itemView;
            addLoaderView(album, itemView);
            // A non-empty activeDownloads means a download is running, so this one is queued
            // instead. Duplicates are filtered by the pending map and by a case-insensitive url
            // check.
            if (activeDownloads.size() > 0) {
                album.downloadingStatus = ContentData.DOWNLOAD_STARTED;
                if (!mapPendingDownloadObject.containsKey(album.downloadUrl)) {
                    if (!checkIfInDownload(album)) {
                        PendingDownload pendingDownload = new PendingDownload(album, itemView);
                        pendingDownloads.add(pendingDownload);
                        mapPendingDownloadObject.put(pendingDownload.video.downloadUrl, pendingDownload.video);
                    }else
                        Toast.makeText(mContext, "Download in progress", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Nothing is active, so this item starts immediately and becomes the head of
                // activeDownloads.
                downloadAudio(album, itemView,playerItem);
            }
        }
    }

    /**
     * Formats seconds as "h:m:s", or "m:s" when there are no hours, with no zero padding. For
     * 3725, hours are 1, minutes 62-60=2 and seconds 3725-3720=5, which gives "1:2:5". Whole days
     * are subtracted from the hours and not shown.
     */
    public String calculateTime(long seconds) {
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)* 60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);
        String timeString="";
        if(hours>0) {
            timeString = hours + ":";
        }
        timeString+= minute + ":" + second;
        return timeString;
    }

    /**
     * Returns a string resource id explaining why the item cannot be downloaded, or 0 when it can.
     * Playlists, items with an ad tag and non-http(s) schemes are refused. An empty url has no
     * scheme and is refused as well.
     */
    private int getDownloadUnsupportedStringId(PlaylistHolder playerItem) {
        if (playerItem.mediaItems.size() > 1) {
            return R.string.download_playlist_unsupported;
        }
        // Throws if the first media item has no playback properties.
        MediaItem.PlaybackProperties playbackProperties =
                Assertions.checkNotNull(playerItem.mediaItems.get(0).playbackProperties);
        if (playbackProperties.adTagUri != null) {
            return R.string.download_ads_unsupported;
        }
        String scheme = playbackProperties.uri.getScheme();
        if (!("http".equals(scheme) || "https".equals(scheme))) {
            return R.string.download_scheme_unsupported;
        }
        return 0;
    }
    /**
     * True only for a non-null, checked menu item.
     */
    private static boolean isNonNullAndChecked(MenuItem menuItem) {
        return menuItem != null && menuItem.isChecked();
    }
    @Override
    public int getItemCount() {
        return contentList.size();
    }

    /**
     * Row views looked up once by id, plus a lazily created progress loader. Both constructors'
     * layouts must contain these ids.
     */
    public class HolderView extends  RecyclerView.ViewHolder {
        public ImageView ivBg;
        public ImageView btnpdf;
        public ImageView ivThumb;
        public PTextView tvCaption;
        public PTextView tvDuration;
        public PTextView tvSubTitle;
        public FrameLayout falternateColor;
        public FrameLayout backGround;
        public LinearLayout llContentView;
        public SwipeRevealLayout swipeLayout;
        public FrameLayout deleteView;
        public ImageView btnDownloadVideo;
        public CardView cvThumb;
        public LinearLayout loaderContent;

        /**
         * Created on first use by addLoaderView and dropped by removeLoaderView.
         */
        private LoaderView loaderView = null;

        public HolderView(View view) {
            super(view);
            ivBg = view.findViewById(R.id.ivBackground);
            btnpdf=view.findViewById(R.id.btnpdf);
            ivThumb = view.findViewById(R.id.ivThumb);
            tvCaption = view.findViewById(R.id.tvCaption);
            tvSubTitle = view.findViewById(R.id.tvSubTitle);
            tvDuration = view.findViewById(R.id.tvDuration);
            backGround = view.findViewById(R.id.flItemContainer);
            llContentView = view.findViewById(R.id.llContentView);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            deleteView = view.findViewById(R.id.delete_layout);
            btnDownloadVideo = view.findViewById(R.id.btnDownload);
            cvThumb = view.findViewById(R.id.cvThumb);
            loaderContent = view.findViewById(R.id.loaderContent);

        }
        /**
         * Shows the loader at 0 progress and makes the download button invisible, which keeps its
         * space. The loader is sized from 50 dp, for example 100 px at density 2 plus 10. An
         * existing loader is reused, not added again.
         */
        private void addLoaderView() {
            int loaderViewSize = (int) (50 * PapyrusConst.DISPLAY_DENSITY);
            if (loaderView == null) {
                loaderView = new LoaderView(mContext,
                        10, loaderViewSize,
                        BookShelfTheme.BOOKSHELF_THEME_COLOUR, Color.parseColor("#E5E5E5"), Color.parseColor("#ffffff"));
                loaderContent.addView(loaderView);
                loaderView.invalidate();
            }
            btnDownloadVideo.setVisibility(View.INVISIBLE);
            loaderView.setProgress(0);
            loaderContent.clearAnimation();
            loaderView.getLayoutParams().width = loaderViewSize + 10;
            loaderView.getLayoutParams().height = loaderViewSize + 10;
        }

        /**
         * Ignored while no loader exists.
         */
        private void setProgress(int value) {
            if (loaderView != null)
                loaderView.setProgress(value);
        }

        /**
         * Shows the loader when a video is given.
         */
        private void updateUI(final ContentData video) {
            if (video != null) {
                addLoaderView();
            }
        }

        /**
         * Removes the loader if present. On completion it hides the download button and the loader
         * area. On failure it shows both again so the user can retry.
         */
        private void removeLoaderView(boolean downloadCompleted, HolderView holder) {
            if (holder.loaderView != null) {
                loaderContent.clearAnimation();
                loaderView.clearAnimation();
                loaderContent.removeView(loaderView);
                loaderView = null;
            }
            if (holder.btnDownloadVideo != null) {
                if (downloadCompleted) {
                    btnDownloadVideo.setVisibility(View.GONE);
                } else {
                    btnDownloadVideo.setVisibility(View.VISIBLE);
                }
            }
            if (holder.loaderContent!=null){
                if (!downloadCompleted) {
                    loaderContent.setVisibility(View.VISIBLE);
                }else {
                    loaderContent.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * This only touches the head of activeDownloads, the active download, and finds its row by
     * url in mapHolderViews. Callers must run it before removing that entry from
     * activeDownloads.
     */
    private void removeLoaderView(boolean downloadCompleted) {
        if (activeDownloads.size() > 0) {
            ContentData video = activeDownloads.get(0);
            if (video != null) {
                if (mapHolderViews.containsKey(video.url)) {
                    HolderView holder = mapHolderViews.get(video.url);
                    holder.removeLoaderView(downloadCompleted, holder);
                }
            }
        }
    }

    /**
     * Pairs an item with the row view that shows its loader. It is used for the active item and
     * for each queued entry.
     */
    private class PendingDownload {
        private ContentData video;
        private View view;

        public PendingDownload(ContentData video, View view) {
            this.video = video;
            this.view = view;
        }
    }

    /**
     * Sends progress to the holder tagged on the active item's row view. Nothing happens before a
     * download has started.
     */
    public void onProgressDownloading(int progress) {
        if (pendingDownload != null) {
            if (pendingDownload.view != null) {
                HolderView holder = (HolderView) pendingDownload.view.getTag();
                holder.setProgress(progress);
            }
        }
    }

    public void onCompletedUrl(String URL) {
        Utils.Logd("MARLO", "DOWNLOAD COMPLETED " + URL);
        if (pendingDownload != null) {
            ContentData video = pendingDownload.video;
            URL.replace("/", "_");
            // Order matters here. The loader is removed while the finished item is still at the
            // head of activeDownloads. The next queued item is started only after this one has
            // left the active and pending maps.
            removeLoaderView(true);
            activeDownloads.remove(video);
            mapPendingDownloadObject.remove(video.downloadUrl);
            // Writes status 2 only when preferences were recorded for this exact url at bind time.
            if (mapDownloadSharedPreferences.containsKey(URL))
                setDownloadStatus(2, mapDownloadSharedPreferences.get(URL));
            Utils.showSuccessToast(mContext, video.caption + " download completed");
            Utils.Logv("Poll_list", "List");
            // onTaskComplete starts the next queued download, and the refresh rebinds rows so the
            // finished one hides its button and unlocks swiping.
            onTaskComplete();
            notifyDataSetChanged();
        }
    }

    /**
     * Handles a failed download broadcast for the active item.
     */
    public void onErrorDownloadingUrl(String URL) {
        // A failure heard before this adapter started a download has no row here.
        if (pendingDownload == null)
            return;
        ContentData video = pendingDownload.video;
        URL.replace("/", "_");
        // This runs before the item leaves activeDownloads, so the right row loses its loader.
        // Passing false shows the download button again so the user can retry.
        removeLoaderView(false);
        activeDownloads.remove(video);
        mapPendingDownloadObject.remove(video.downloadUrl);
        video.downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;

        Utils.showToast(mContext, video.caption + " download failed");
        // Status 3 records the failure and the item goes back to DOWNLOAD_NOT_STARTED. As on
        // completion, the next queued download is started.
        if (mapDownloadSharedPreferences.containsKey(URL))
            setDownloadStatus(3, mapDownloadSharedPreferences.get(URL));
        onTaskComplete();
        notifyDataSetChanged();
    }

    /**
     * Always false.
     */
    public boolean getIsDownloadCancelled() {
        return false;
    }

    public boolean getIsActivityActive() {
        return false;
    }

    public void setIsActivityActive(boolean isActive) {
    }

    /**
     * Takes the oldest queued entry and starts it with downloadAudio. An unsupported entry is only
     * reported with a toast, and the next entry is not polled in this call. Any exception is
     * printed.
     */
    public void onTaskComplete() {
        try {
            if (pendingDownloads.size() > 0) {
                PendingDownload pendingDownload = pendingDownloads.poll();
                if (pendingDownload != null) {
                    PlaylistHolder playerItem = readEntry(pendingDownload.video.downloadUrl, pendingDownload.video.caption, false, pendingDownload.video.downloadUrl,pendingDownload.video.subTitleTracks);
                    int downloadUnsupportedStringId = getDownloadUnsupportedStringId(playerItem);
                    if (downloadUnsupportedStringId != 0) {
                        Toast.makeText(mContext, downloadUnsupportedStringId, Toast.LENGTH_LONG).show();
                    } else {
                        downloadAudio(pendingDownload.video, pendingDownload.view, playerItem);
                        notifyDataSetChanged();
                    }
                }
            }
        notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a queued entry has the same downloadUrl, ignoring case. Entries without a
     * downloadUrl are skipped.
     */
    private boolean checkIfInDownload(ContentData downloadObject) {
        if (pendingDownloads != null && pendingDownloads.size() > 0) {
            for (PendingDownload pendingDownload : pendingDownloads) {
                if (pendingDownload.video.downloadUrl != null && pendingDownload.video.downloadUrl.equalsIgnoreCase(downloadObject.downloadUrl))
                    return true;
            }
        }
        return false;
    }

    /**
     * Makes the item the active download and hands its first media item to the tracker. The host's
     * fragment manager comes from MG02 or MG04 according to isFromMG02, so mContext must be of
     * that type.
     */
    private void downloadAudio(ContentData album, View view,PlaylistHolder playerItem) {
        int downloadUnsupportedStringId = getDownloadUnsupportedStringId(playerItem);
        if (downloadUnsupportedStringId != 0) {
            Toast.makeText(mContext, downloadUnsupportedStringId, Toast.LENGTH_LONG).show();
            return;
        }
        // pendingDownload is set to this item so progress broadcasts reach its row. The item joins
        // activeDownloads before the tracker is asked, so later clicks get queued.
        album.downloadingStatus = ContentData.DOWNLOAD_INPROGRESS;
        pendingDownload = new PendingDownload(album, view);
        if (album!=null && album.downloadUrl!=null) {
            album.downloadUrl.replace("/", "_");
        }
        activeDownloads.add(album);
        try{
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(mContext, isNonNullAndChecked( preferExtensionDecodersMenuItem));
            if (isFromMG02){
                downloadTracker.toggleDownload(((MG02)mContext).getSupportFragmentManager(),
                        playerItem.mediaItems.get(0),renderersFactory);
            }else{
                downloadTracker.toggleDownload(((MG04) mContext).getSupportFragmentManager(), playerItem.mediaItems.get(0), renderersFactory);
            }
        }catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks for a fresh download url off the main thread and then starts the download on the main
     * thread.
     */
    private class GetNewDownloadUrl extends AsyncTask<String, Integer, String> {
        ContentData albumVideo;
        View view;

        private GetNewDownloadUrl(ContentData albumVideo, View view) {
            this.albumVideo = albumVideo;
            this.view = view;
        }

        @Override
        protected String doInBackground(String... args) {
            // A null or empty answer falls back to the item's stored downloadUrl.
            String downloadUrl = getNewDownloadUrl(albumVideo.downloadUrl);
            if (downloadUrl == null || downloadUrl.equalsIgnoreCase("")) {
                downloadUrl = albumVideo.downloadUrl;
            }
            return albumVideo.downloadUrl;
        }

        @Override
        protected void onPostExecute(final String downloadUrl) {
            super.onPostExecute(downloadUrl);
            try {
                // The entry takes its uri from the value returned by doInBackground and keeps the
                // stored downloadUrl as its path.
                PlaylistHolder playerItem = readEntry(downloadUrl, albumVideo.caption, false, albumVideo.downloadUrl,albumVideo.subTitleTracks);
                AudioVideoListAdapter.this.downloadAudio(albumVideo, view,playerItem);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the service reply as JSON and returns "signed_url" when "success" is true. It returns
     * null with no stream, with success false, or when either key is missing or the reply is not
     * JSON.
     */
    private String getNewDownloadUrl(String videoURL) {
        String newDownloadUrl = null;
        InputStream inputStream = SocialLayer.getNewAudioUrl(videoURL);
        if (inputStream != null) {

            try {
                JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(inputStream));
                if (jsonObject.getBoolean("success")) {
                    newDownloadUrl = jsonObject.getString("signed_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newDownloadUrl;
    }

    /**
     * Resets all static download state, the shared album list and the holder map, and clears the
     * cancel flag.
     */
    private void clearData() {
        PapyrusConst.CANCEL_TRACK_DOWNLOAD = false;
        activeDownloads.clear();
        mapPendingDownloadObject.clear();
        pendingDownloads.clear();
        Utils.Logv("Poll_list", "clear");
        PlayerConstants.SONGS_ALBUM_LIST.clear();
        mapHolderViews.clear();

    }

    /**
     * Shows the loader on the row tagged on this view and sets it to the item's saved progress. A
     * view without a holder tag is ignored.
     */
    private void addLoaderView(ContentData album, View view) {
        if (view != null) {
            HolderView holder = (HolderView) view.getTag();
            if (holder != null) {
                if (holder.loaderView == null) {
                    holder.addLoaderView();
                }
                holder.setProgress(album.progress);
                if(holder.llContentView!=null){
                    holder.llContentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returning the position gives each row a view type of its own.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Posts a message to updateHandler every 500 ms, starting immediately. Any earlier timer is
     * cancelled first, so the field never leaks a running timer.
     */
    private void startTimer() {
        stopProgressTimer();

        timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                updateHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Stop getProgress timer
     */
    private void stopProgressTimer() {

        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
            timerProgress = null;
        }

    }
    /**
     * Returns the stored status, or 4 when none was ever written.
     */
    public int getDownloadStatus(SharedPreferences preferences) {
        return preferences.getInt("downloadStatus", 4);
    }

    /**
     * commit writes synchronously, so the status is on disk before the caller goes on.
     */
    private void setDownloadStatus(int downloadStatus, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("downloadStatus", downloadStatus);
        editor.commit();
    }

    /**
     * Sets the external-download flag in the preferences of the last bound row.
     */
    private void setDownloadingFromURL() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("downloadExternalFile", true);
        editor.commit();
    }

    /**
     * Reads the flag set by setDownloadingFromURL, which defaults to false, from the last bound
     * row's preferences.
     */
    private boolean downloadingFromURL() {
        return sharedPref.getBoolean("downloadExternalFile", false);
    }

    /**
     * Stops callbacks, the receiver and the local server when the host is destroyed.
     */
    public void onDestroy() {
        updateHandler.removeCallbacks(progUpdate);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        if (videoServer != null)
            videoServer.stop();
    }

    /**
     * Stops polling and download broadcasts while the host is paused. onResume registers the
     * receiver again.
     */
    public void onPause() {
        stopProgressTimer();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    public void onResume() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver((broadcastReceiver),
                new IntentFilter("custom-action-local-broadcast")
        );
    }

    /**
     * Routes broadcasts to the progress, completion or error handler. An intent without a key
     * counts as an error.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.e("ContentValues", "onRecive download");
            // key: 0 = progress, 1 = completed, 2 = error
            final int key = intent.getIntExtra("key", 2);
            // Missing progress reads as 0.
            int progress = intent.getIntExtra("progress", 0);
            if (key == 0) {
                onProgressDownloading(progress);
            } else {
                // The url must match the downloadUrl used at bind time for the stored status to be
                // updated.
                String URL = intent.getStringExtra("url");

                if (key == 1) {
                    onCompletedUrl(URL);
                } else if (key == 2) {
                    onErrorDownloadingUrl(URL);

                }
            }
            progress = intent.getIntExtra("progress", 0);



        }
    };

}
