/*
 * Banner image loader that binds the string form of each path into the ImageView through the
 * xUtils image module, with the memory cache on and center-inside scaling, and prints the path to
 * standard output.
 */
package com.galriro.maitexi.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageOptions imageOptions = new ImageOptions.Builder().setUseMemCache(true).build();
        x.image().bind(imageView, path.toString(), imageOptions);

        System.out.println(path.toString());
    }


}
