package net.dravafen.papertrell.components.mediagallery.util;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.exoplayer.PlaylistHolder;

/**
 * What the gallery hands to the player.
 */
public class PlayerConstants {

    /**
     * Play on into the next item when one ends.
     */
    public static boolean CONTINUOUS_PLAY = true;
    public static ArrayList<PlaylistHolder> VIDEO_LIST = new ArrayList<>();
    public static ArrayList<ContentData> SONGS_ALBUM_LIST = new ArrayList<>();
}
