/*
 * Holds an item's title, set through Builder. A Builder that never calls setTitle gives a null
 * title, which MediaItem passes on to ExoPlayer as it is.
 */
package net.dravafen.papertrell.exoplayer;

public class MediaMetadata {

    public final String title;

    private MediaMetadata(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(title);
        }
    }
}
