/*
 * Builds a new ExoPlayer each time the screen starts and releases it each time it stops, so
 * playback lives only between onStart and onStop. DemoUtil supplies the player's renderers and its
 * cache-reading data source. The playlist comes from the shared PlayerConstants lists, which the
 * gallery fills before it starts this screen.
 */
package net.dravafen.papertrell.components.mediagallery.exo.videoplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.exoplayer.DemoUtil;
import net.dravafen.papertrell.exoplayer.MediaItem;
import net.dravafen.papertrell.exoplayer.PlaylistHolder;

/**
 * Plays PlayerConstants.VIDEO_LIST from the extra "PLAY_POSITION" with ExoPlayer, subtitles
 * included, reading through the download cache. With CONTINUOUS_PLAY off it pauses at the end
 * of each item.
 */
public class PlayerActivity extends AppCompatActivity {

    private StyledPlayerView playerView;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new StyledPlayerView(this);
        setContentView(playerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player = new ExoPlayer.Builder(this, DemoUtil.buildRenderersFactory(this, getIntent().getBooleanExtra("prefer_extension_decoders", false)))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(DemoUtil.getDataSourceFactory(this)))
                .build();
        List<com.google.android.exoplayer2.MediaItem> mediaItems = new ArrayList<>();
        for (PlaylistHolder holder : PlayerConstants.VIDEO_LIST) {
            for (MediaItem mediaItem : holder.mediaItems) {
                mediaItems.add(mediaItem.toExoPlayerMediaItem());
            }
        }
        // PLAY_POSITION indexes the flattened list. With holders of 2 and 3 items, position 3 is
        // the second item of the second holder. C.TIME_UNSET starts that item at its default
        // position.
        player.setMediaItems(mediaItems, getIntent().getIntExtra("PLAY_POSITION", 0), C.TIME_UNSET);
        player.setPauseAtEndOfMediaItems(!PlayerConstants.CONTINUOUS_PLAY);
        player.setPlayWhenReady(true);
        player.prepare();
        playerView.setPlayer(player);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view lets go of the player before the player is released, so it holds no dead player
        // until onStart builds the next one.
        playerView.setPlayer(null);
        player.release();
    }
}
