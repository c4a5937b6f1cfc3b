/*
 * Lazily creates one shared instance each of the HTTP source factory, the download database, the
 * download cache and the download tracker, all under the class lock, so every caller shares them.
 * getDownloadTracker builds the DownloadManager over that database, cache and HTTP factory. The
 * player's data sources read from the same cache, so finished downloads play from local storage.
 */
package net.dravafen.papertrell.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

import net.dravafen.papertrell.exoplayer.manager.DownloadTracker;

/**
 * The app's media pieces, one of each: ExoPlayer's DownloadManager over the download cache
 * (files/downloads), the DownloadTracker, and the data sources that read through that cache.
 */
public class DemoUtil {

    private static DataSource.Factory httpDataSourceFactory;
    private static StandaloneDatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadTracker downloadTracker;

    /**
     * Switches to the application context so the shared objects hold no activity. Downloads run on
     * a pool of two threads, and resumeDownloads lets queued downloads run.
     */
    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            context = context.getApplicationContext();
            DownloadManager downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context),
                    getHttpDataSourceFactory(), Executors.newFixedThreadPool(2));
            downloadManager.resumeDownloads();
            downloadTracker = new DownloadTracker(context, getHttpDataSourceFactory(), downloadManager);
        }
        return downloadTracker;
    }

    /**
     * Returns a new factory on every call; nothing is kept.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        return new RenderersFactory(context.getApplicationContext(), preferExtensionDecoders);
    }

    /**
     * Reads what the download cache holds from there, and the rest from its source without
     * caching it.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        // A new factory is built on every call, but each one shares the single cache and the
        // single HTTP factory.
        context = context.getApplicationContext();
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache(context))
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context, getHttpDataSourceFactory()))
                .setCacheWriteDataSinkFactory(null);
    }

    private static synchronized DataSource.Factory getHttpDataSourceFactory() {
        if (httpDataSourceFactory == null)
            httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        return httpDataSourceFactory;
    }

    private static synchronized StandaloneDatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null)
            databaseProvider = new StandaloneDatabaseProvider(context);
        return databaseProvider;
    }

    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null)
            downloadCache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), getDatabaseProvider(context));
        return downloadCache;
    }
}
