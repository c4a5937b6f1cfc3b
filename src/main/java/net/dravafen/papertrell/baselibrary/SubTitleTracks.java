package net.dravafen.papertrell.baselibrary;

/**
 * A subtitle file of an item: src (a file in the book's folder or an address), label (its MIME
 * type, e.g. "text/vtt") and srclang (its language).
 */
public class SubTitleTracks {
    public String src;
    public String label;
    public String srclang;
}
