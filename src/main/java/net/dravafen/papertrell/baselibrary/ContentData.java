package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a gallery: url is its file in the book's folder, downloadUrl where it is served,
 * duration in seconds. Items sort by caption, ignoring case.
 */
public class ContentData implements Comparable<ContentData> {

    public static final int DOWNLOAD_NOT_STARTED = 0;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_INPROGRESS = 2;

    public String url;
    public String downloadUrl;
    public String caption = "";
    public String subcaption = "";
    public String thumbnail;
    public String duration;
    public String groupName;
    public Boolean isGroup;
    public int downloadingStatus = DOWNLOAD_NOT_STARTED;
    public int progress;
    public List<SubTitleTracks> subTitleTracks = new ArrayList<>();
    public List<MediaProperty> mediaPropertyList = new ArrayList<>();

    @Override
    public int compareTo(ContentData other) {
        return caption.compareToIgnoreCase(other.caption);
    }
}
