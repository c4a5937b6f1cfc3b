package net.dravafen.papertrell.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * ExoPlayer's renderers; extension decoders, where the app has them, are used first when
 * preferred and else only as a fallback.
 */
public class RenderersFactory extends DefaultRenderersFactory {

    public RenderersFactory(Context context, boolean preferExtensionDecoders) {
        super(context);
        setExtensionRendererMode(preferExtensionDecoders ? EXTENSION_RENDERER_MODE_PREFER : EXTENSION_RENDERER_MODE_ON);
    }
}
