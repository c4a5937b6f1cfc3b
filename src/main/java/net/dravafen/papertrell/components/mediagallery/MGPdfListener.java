package net.dravafen.papertrell.components.mediagallery;

/**
 * A tap on a row's action button, by row position.
 */
public interface MGPdfListener {
    void onPdfClick(int position);
}
