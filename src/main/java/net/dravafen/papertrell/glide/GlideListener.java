/*
 * Callback contract for one image load: a notice that loading began, the Glide failure with its
 * model, target and view, and the finished bitmap with its size.
 */
package net.dravafen.papertrell.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface GlideListener {

    void onLoadingStarted();

    void onLoadingFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource, ImageView imageView);

    void onLoadingComplete(Bitmap bitmap, int width, int height);
}
