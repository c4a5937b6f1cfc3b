package net.dravafen.papertrell.components.mediagallery;

/**
 * The album gallery; the list adapter casts to it when it is built with isFromMG02.
 */
public abstract class MG02 extends MGBaseActivity {
}
