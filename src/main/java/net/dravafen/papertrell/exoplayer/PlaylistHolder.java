package net.dravafen.papertrell.exoplayer;

import java.util.List;

/**
 * A playlist entry; isInternalFileSource when its media is a file on this device.
 */
public class PlaylistHolder {

    public final String title;
    public final List<MediaItem> mediaItems;
    public final boolean isInternalFileSource;

    public PlaylistHolder(String title, List<MediaItem> mediaItems, boolean isInternalFileSource) {
        this.title = title;
        this.mediaItems = mediaItems;
        this.isInternalFileSource = isInternalFileSource;
    }
}
