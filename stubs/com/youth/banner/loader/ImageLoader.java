/*
 * Stand-in for Banner 1.x's image loader type (com.youth.banner, not served in a 1.x version):
 * only the method the app's GlideImageLoader overrides.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
