/*
 * Stand-in for ImageLoader of the com.youth.banner 1.x carousel, which no registry serves: makes
 * the ImageView of one banner page and lets the app fill it from the page's image source.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
