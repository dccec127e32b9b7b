/*
 * Builds a full-screen mask bitmap of one color and draws it as the view's content. One makeCover
 * only fills the screen-sized pixel array. The other also cuts transparent holes where the images
 * of chosen views are nearly opaque, so those views show through the mask. onDraw draws the bitmap
 * that makeCover creates, so one of them must run before the view is drawn.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrevan.base.util.FileUtil;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ImageView;

/**** 用于生成遮罩层**/

public class CoverView extends View {

    private Bitmap bitmap;
    private Canvas mCanvas;

    public CoverView(Context context) {
        super(context);
    }

    public void makeCover(int color) {

        DisplayMetrics displaysMetrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;


        // One ARGB pixel per screen pixel in row-major order, so a pixel's index is y *
        // screenWidth + x.
        int[] mColor = new int[screenWidth * screenHeight];
        for (int i = 0; i < mColor.length; i++) {
            mColor[i] = color;
        }

        bitmap = Bitmap.createBitmap(mColor,
                screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mCanvas=new Canvas();
        mCanvas.drawBitmap(bitmap, 0, 0, null);

    }

    public void makeCover(XmlContainer container, int color, String[] ids) {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;


        int[] mColor = new int[screenWidth * screenHeight];
        for (int i = 0; i < mColor.length; i++) {
            mColor[i] = color;
        }
        int[] location = new int[2];
        if (ids != null && ids.length > 0) {
            for (int j = 0; j < ids.length; j++) {
                // Ids that the container cannot resolve are skipped.
                BaseView view = container.findView(ids[j]);
                if (view != null) {

                    view.getView().getLocationOnScreen(location);
                    int startX = location[0];
                    // Shifts the screen position up by the status bar height before it is mapped
                    // into the mask.
                    int startY = location[1] - DeviceViewManager.getStatusBarHeight();
                    int width = view.getView().getWidth();
                    // The height is one pixel less than the view's, and the image is scaled to
                    // that height.
                    int height = view.getView().getHeight() - 1;
                    Bitmap bmp = null;
                    // Background image paths that begin with "#" are not loaded; any other path is
                    // read from the device's cache and scaled to the view's size.
                    if (view.getBkImg() != null && !view.getBkImg().startsWith("#")) {
                        bmp = FileUtil.loadBitmapFromCache(container.getDevice(), view.getBkImg());
                        if (bmp == null) {
                            // A missing cached image skips this view, and the mask is still
                            // built from the other views.
                            continue;
                        }
                        bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                    }
                    // An ImageView with no usable background image falls back to its own image,
                    // under the same "#" rule.
                    if (view instanceof ImageView) {
                        if (bmp == null && view.getImg() != null && !view.getImg().startsWith("#")) {
                            bmp = FileUtil.loadBitmapFromCache(container.getDevice(), view.getImg());
                            if (bmp == null) {
                                continue;
                            }
                            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                        }
                    }
                    if (bmp == null) {
                        continue;
                    }
                    for (int i = 0; i < height; i++) {
                        // Start index of this row of the view within the mask array.
                        int index = (startY + i) * screenWidth + startX;
                        // Rows above or below the screen are skipped, so a view partly off-screen
                        // is clipped rather than written out of range.
                        if (startY + i < 0 || startY + i >= screenHeight) {
                            continue;
                        }
                        for (int k = index; k < index + width; k++) {
                            // Views with no image, or only a "#" color, as background are skipped
                            // above.
                            int x = startX + k - index;
                            // The same clipping applies to columns.
                            if (x < 0 || x >= screenWidth) {
                                continue;
                            }
                            int pixelValue = bmp.getPixel(k - index, i);
                            // The shift is arithmetic, so the sign bit spreads: alpha 0xFF gives
                            // -1, alpha 0x80 gives -128, and any alpha below 0x80 gives 0 or more.
                            // The test therefore matches only alpha 227 through 255.
                            int color2 = (pixelValue & 0xFF000000) >> 24;
                            if (color2 > -30 && color2 < 0) {
                                // Alpha zero makes this mask pixel fully transparent, which opens
                                // a hole in the mask.
                                mColor[k] = 0x00ffffff;
                            }
                        }
                    }
                }
            }
        }
        // Built after all holes are cut, and it replaces any bitmap from an earlier call.
        bitmap = Bitmap.createBitmap(mColor, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        mCanvas.drawBitmap(bitmap, 0, 0, null);
    }


    /**
     * Draws the bitmap at the view's origin without scaling.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        super.onDraw(canvas);
    }
}
