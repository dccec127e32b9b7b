/*
 * Builds a full-screen mask bitmap and draws it from the view's top-left corner. makeCover(int)
 * fills every pixel with one ARGB color. makeCover(XmlContainer, int, String[]) fills with
 * mainPixel, then handles each listed view found in the container. For each, it loads the cached
 * background or image bitmap, scales it to the view's size, and makes mask pixels transparent
 * wherever that bitmap is nearly opaque. onDraw draws whatever bitmap the last makeCover call
 * built, since bitmap is assigned nowhere else, so makeCover must run before the first draw.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrevan.lib.service.ViewManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.widget.BaseView;
import com.garrevan.lib.widget.ImageView;

public class CoverView extends View
{
    private Canvas mCanvas;
    /**
     * Screen-sized ARGB_8888 mask, replaced on every makeCover call.
     */
    private Bitmap bitmap;
    
    public CoverView(Context context)
    {
        super(context);
    }
    
    public void makeCover(int command)
    {
        DisplayMetrics metric = new DisplayMetrics();
        metric = this.getResources().getDisplayMetrics();
        int width, height;
        width = metric.widthPixels; // 屏幕宽度
        height = metric.heightPixels; // 屏幕高度
        // One int per screen pixel in row-major order, each holding the ARGB color given as
        // command.
        int[] colors = new int[width * height];
        for(int i = 0; i < colors.length; i++)
        {
            colors[i] = command;
        }
        bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        mCanvas.drawBitmap(bitmap, 0, 0, null);
    }
    
    public void makeCover(XmlContainer viewContainer, int mainPixel, String[] ids)
    {
        DisplayMetrics metric = new DisplayMetrics();
        metric = this.getResources().getDisplayMetrics();
        int width, height;
        width = metric.widthPixels; // 屏幕宽度
        height = metric.heightPixels; // 屏幕高度
        int[] colors = new int[width * height];
        for(int i = 0; i < colors.length; i++)
        {
            colors[i] = mainPixel;
        }
        int viewX, viewY, viewWidth, viewHeight, position;
        int[] laction = new int[2];
        // With ids null or empty the result is the same plain fill as makeCover(int).
        if(ids != null && ids.length > 0)
        {
            for(int i = 0; i < ids.length; i++)
            {
                String id = ids[i];
                Bitmap bgBitmap = null;
                BaseView view = viewContainer.getView(id);
                if(view != null)
                {
                    view.getView().getLocationOnScreen(laction);// 获取控件的位置，x为laction[0],y为laction[1]
                    viewX = laction[0];
                    // Converts the on-screen y into a mask row by subtracting
                    // ViewManager.getStatusHeight().
                    viewY = laction[1] - ViewManager.getStatusHeight();
                    viewWidth = view.getView().getWidth();
                    // One row is dropped from the height, so the view's bottom row is never
                    // processed and keeps the mask color.
                    viewHeight = view.getView().getHeight() - 1;
                    // A background name not starting with "#" is loaded from the device's cache
                    // and takes priority; names starting with "#" are not loaded.
                    if(view.getBkImg() != null && !view.getBkImg().startsWith("#"))
                    {
                        Bitmap img = FileUtil.loadBitmapFromCache(viewContainer.getDeviceId(), view.getBkImg());
                        if(img == null)
                        {
                            // A missing cached image skips this view, and the mask is still
                            // built from the other views.
                            continue;
                        }
                        bgBitmap = Bitmap.createScaledBitmap(img, viewWidth, viewHeight, true);
                    }
                    // Only an ImageView without a usable background falls back to its own image;
                    // any other view without one is skipped by the null check below.
                    if(view instanceof ImageView && bgBitmap == null)
                    {
                        if(view.getImg() == null || view.getImg().startsWith("#"))
                        {
                            continue;
                        }
                        Bitmap img = FileUtil.loadBitmapFromCache(viewContainer.getDeviceId(), view.getImg());
                        if(img == null)
                        {
                            continue;
                        }
                        bgBitmap = Bitmap.createScaledBitmap(img, viewWidth, viewHeight, true);
                    }
                    if(bgBitmap == null)
                    {
                        continue;
                    }
                    for(int j = 0; j < viewHeight; j++)
                    {
                        // Index of the view's left edge in that row: for width 1080, viewX 100,
                        // viewY 50 and j 2 it is 52 * 1080 + 100 = 56260.
                        position = (viewY + j) * width + viewX;
                        // Rows above or below the screen are skipped, which also keeps position
                        // inside colors for that row.
                        if(viewY + j < 0 || viewY + j >= height)
                        {
                            continue;
                        }
                        for(int w = position; w < position + viewWidth; w++)
                        {
                            // viewX + (w - position) is the screen column; columns off the left or
                            // right edge are skipped so writes never spill into a neighbouring
                            // row.
                            if(viewX + w - position < 0 || viewX + w - position >= width)
                            {
                                continue;
                            }
                            int color = bgBitmap.getPixel(w - position, j);
                            // The signed shift keeps the sign bit, so alpha 128 to 255 comes out
                            // as alpha minus 256: alpha 0xFF gives -1 and 0xE0 gives -32.
                            int pixelA = (color & 0xff000000) >> 24;
                            // True only for alpha 227 to 255; those pixels become fully
                            // transparent, and every other pixel keeps the mask color.
                            if(pixelA > -30 && pixelA < 0)
                            {
                                colors[w] = 0x00ffffff;
                            }
                        }
                    }
                }
            }
        }
        bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        mCanvas.drawBitmap(bitmap, 0, 0, null);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The mask is drawn unscaled at the origin, before the default View drawing.
        canvas.drawBitmap(bitmap, 0, 0, null);
        super.onDraw(canvas);
    }
}
