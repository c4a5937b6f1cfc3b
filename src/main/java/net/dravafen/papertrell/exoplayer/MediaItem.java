/*
 * Builder creates an immutable item, and build leaves the playback properties null when no uri was
 * set. toExoPlayerMediaItem copies the uri, MIME type, subtitles and title into ExoPlayer's own
 * MediaItem, which PlayerActivity plays and DownloadTracker downloads and looks up by uri. path
 * stays in this class and is not passed to ExoPlayer.
 */
package net.dravafen.papertrell.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem.SubtitleConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A playable item as the gallery builds it: where it plays from, the file it stands for, its
 * title and subtitles. toExoPlayerMediaItem hands it to ExoPlayer.
 */
public class MediaItem {

    public final PlaybackProperties playbackProperties;
    public final MediaMetadata mediaMetadata;

    private MediaItem(PlaybackProperties playbackProperties, MediaMetadata mediaMetadata) {
        this.playbackProperties = playbackProperties;
        this.mediaMetadata = mediaMetadata;
    }

    /**
     * Needs an item built with a uri, because it reads playbackProperties. Each subtitle becomes a
     * SubtitleConfiguration with its uri, MIME type and language; an empty subtitle list gives an
     * item with no subtitles.
     */
    public com.google.android.exoplayer2.MediaItem toExoPlayerMediaItem() {
        List<SubtitleConfiguration> subtitles = new ArrayList<>();
        for (Subtitle subtitle : playbackProperties.subtitles) {
            subtitles.add(new SubtitleConfiguration.Builder(subtitle.uri).setMimeType(subtitle.mimeType).setLanguage(subtitle.language).build());
        }
        // Only the title goes into ExoPlayer's metadata. A null MIME type leaves ExoPlayer to
        // infer the format from the uri.
        return new com.google.android.exoplayer2.MediaItem.Builder()
                .setUri(playbackProperties.uri)
                .setMimeType(playbackProperties.mimeType)
                .setSubtitleConfigurations(subtitles)
                .setMediaMetadata(new com.google.android.exoplayer2.MediaMetadata.Builder().setTitle(mediaMetadata.title).build())
                .build();
    }

    public static class PlaybackProperties {
        public final Uri uri;
        public final Uri path;
        public final String mimeType;
        public final List<Subtitle> subtitles;
        /**
         * The gallery's items carry no ads.
         */
        public final Uri adTagUri = null;

        private PlaybackProperties(Uri uri, Uri path, String mimeType, List<Subtitle> subtitles) {
            this.uri = uri;
            this.path = path;
            this.mimeType = mimeType;
            this.subtitles = subtitles;
        }
    }

    public static class Subtitle {
        public final Uri uri;
        public final String mimeType;
        public final String language;

        public Subtitle(Uri uri, String mimeType, String language) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.language = language;
        }
    }

    public static class Builder {
        private Uri uri;
        private Uri path;
        private String mimeType;
        /**
         * These defaults stop build from handing out null metadata or a null subtitle list when
         * the setters are not called. The default metadata has a null title.
         */
        private MediaMetadata mediaMetadata = new MediaMetadata.Builder().build();
        private List<Subtitle> subtitles = Collections.emptyList();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * The file that the item stands for.
         */
        public Builder setPath(Uri path) {
            this.path = path;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * The list is stored as given and the built item keeps the same reference, so later
         * changes to the list show in that item.
         */
        public Builder setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        /**
         * An item without a uri has no playback properties.
         */
        public MediaItem build() {
            return new MediaItem(uri == null ? null : new PlaybackProperties(uri, path, mimeType, subtitles), mediaMetadata);
        }
    }
}
