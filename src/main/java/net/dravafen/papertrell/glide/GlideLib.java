/*
 * Each load reports to a GlideListener: onLoadingStarted before the request begins, then either
 * the failure or the loaded bitmap with the drawable's size.
 */
package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads an image file into an ImageView with Glide. A width above 0, or else the extra
 * "maxWidth" above 0, scales the image to that width.
 */
public class GlideLib {

    private final Context context;
    private final File imageFile;
    private final int width;

    public GlideLib(Context context, File imageFile, int width, Bundle extras) {
        this.context = context;
        this.imageFile = imageFile;
        // Width 0 with extras holding maxWidth 600 gives 600. Width 0 with null extras stays 0,
        // and a missing maxWidth also gives 0, which loads the image at its original size.
        this.width = width > 0 || extras == null ? width : extras.getInt("maxWidth", 0);
    }

    public void loadImageInto(final ImageView imageView, final GlideListener listener) {
        listener.onLoadingStarted();
        RequestBuilder<Drawable> request = Glide.with(context).load(imageFile);
        if (width > 0)
            request = request.override(width, Target.SIZE_ORIGINAL);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                listener.onLoadingFailed(e, model, target, isFirstResource, imageView);
                // Returning false in both callbacks lets Glide still update the ImageView itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The bitmap is null for drawables that are not bitmaps, such as animated GIFs,
                // but the intrinsic size is still passed on.
                Bitmap bitmap = resource instanceof BitmapDrawable ? ((BitmapDrawable) resource).getBitmap() : null;
                listener.onLoadingComplete(bitmap, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                return false;
            }
        }).into(imageView);
    }
}
