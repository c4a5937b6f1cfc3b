/*
 * Keeps a map from media uri to its latest Download. The map is filled from the download index on
 * construction and kept current by a DownloadManager listener. isDownloaded and toggleDownload
 * read the map, and toggleDownload either removes a download or prepares one through
 * DownloadHelper and queues it. The manager's changes become broadcasts, and while any download
 * runs, a main-thread loop re-posts itself every 500 ms to broadcast percentages.
 */
package net.dravafen.papertrell.exoplayer.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.HashMap;

import net.dravafen.papertrell.exoplayer.MediaItem;
import net.dravafen.papertrell.exoplayer.RenderersFactory;

/**
 * Downloads media with ExoPlayer's DownloadManager and tells the gallery how each goes with the
 * local broadcast "custom-action-local-broadcast": int "key" 0 with int "progress" (percent)
 * every half second while it runs, 1 when it is done, 2 when it failed; String "url" is the
 * media's address.
 */
public class DownloadTracker {

    public static final String ACTION = "custom-action-local-broadcast";

    private final Context context;
    private final DataSource.Factory httpDataSourceFactory;
    private final DownloadManager downloadManager;
    private final HashMap<Uri, Download> downloads = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread and stops re-posting once no download is downloading.
     * getPercentDownloaded is negative when unknown, so it is clamped to 0, and the int cast sends
     * 42.7 as 42.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            boolean running = false;
            for (Download download : downloadManager.getCurrentDownloads()) {
                if (download.state == Download.STATE_DOWNLOADING) {
                    running = true;
                    broadcast(0, download, (int) Math.max(0, download.getPercentDownloaded()));
                }
            }
            if (running)
                handler.postDelayed(this, 500);
        }
    };

    public DownloadTracker(Context context, DataSource.Factory httpDataSourceFactory, DownloadManager downloadManager) {
        this.context = context;
        this.httpDataSourceFactory = httpDataSourceFactory;
        this.downloadManager = downloadManager;
        // Reading the stored index lets isDownloaded and toggleDownload see downloads from earlier
        // runs. Try-with-resources closes the cursor, and a read failure leaves the map only
        // partly filled.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                downloads.put(cursor.getDownload().request.uri, cursor.getDownload());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                downloads.put(download.request.uri, download);
                if (download.state == Download.STATE_COMPLETED) {
                    broadcast(1, download, 100);
                } else if (download.state == Download.STATE_FAILED) {
                    broadcast(2, download, 0);
                } else if (download.state == Download.STATE_DOWNLOADING) {
                    // Removing the callback before posting keeps a single progress loop queued,
                    // however many downloads start.
                    handler.removeCallbacks(progressUpdate);
                    handler.post(progressUpdate);
                }
            }

            @Override
            public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                // Dropping the entry lets the next toggleDownload for that uri start a new
                // download.
                downloads.remove(download.request.uri);
            }
        });
    }

    private void broadcast(int key, Download download, int progress) {
        Intent intent = new Intent(ACTION).putExtra("key", key).putExtra("progress", progress).putExtra("url", download.request.uri.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public boolean isDownloaded(MediaItem mediaItem) {
        // Needs an item with playback properties. A download that is still running, or that
        // failed, counts as not downloaded.
        Download download = downloads.get(mediaItem.playbackProperties.uri);
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    /**
     * Removes the item's download when it has one that did not fail, else starts it. The
     * fragment manager would hold a track choice; the gallery's media are single files.
     */
    public void toggleDownload(FragmentManager fragmentManager, MediaItem mediaItem, RenderersFactory renderersFactory) {
        Download download = downloads.get(mediaItem.playbackProperties.uri);
        // A failed download falls through and is requested again. A queued, running or finished
        // one is removed, and its entry leaves the map when onDownloadRemoved arrives.
        if (download != null && download.state != Download.STATE_FAILED) {
            downloadManager.removeDownload(download.request.id);
            return;
        }
        DownloadHelper.forMediaItem(context, mediaItem.toExoPlayerMediaItem(), renderersFactory, httpDataSourceFactory)
                .prepare(new DownloadHelper.Callback() {
                    @Override
                    public void onPrepared(DownloadHelper helper) {
                        // A null data argument adds no custom data to the request. The helper is
                        // released on both paths once it is no longer needed.
                        downloadManager.addDownload(helper.getDownloadRequest(null));
                        helper.release();
                    }

                    @Override
                    public void onPrepareError(DownloadHelper helper, IOException e) {
                        // On a prepare error nothing is queued and no broadcast is sent, so the
                        // gallery hears nothing.
                        e.printStackTrace();
                        helper.release();
                    }
                });
    }
}
