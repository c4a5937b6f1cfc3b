package net.dravafen.papertrell.utils;

/**
 * A download's handler; the gallery hands its downloads to the exoplayer DownloadTracker.
 */
public class DownloadHandler {
}
