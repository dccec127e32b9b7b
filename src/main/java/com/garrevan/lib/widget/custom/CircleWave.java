/*
 * Draws a circular progress gauge: the canvas is clipped to a circle, and the area below a level
 * line is filled either with a stretched bitmap or with two translucent wavy shapes. A ring border
 * is then stroked on top. refreshView turns progress into the level line, lays out both waves'
 * points, builds their paths and starts a Timer. Every 50 ms that Timer shifts one wave left and
 * the other right, rebuilds the paths and posts a redraw. The timer thread and onDraw share the
 * point lists and paths, and guard the paths with a lock on wavePath. init must run to build the
 * clip circle, and setProgress only stores the value until refreshView is called.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CircleWave extends View {

    /**
     * Border stroke width in pixels; drawBorder also insets the ring by half of it.
     */
    private float borderMargin = 10;
    private String borderColor = "#3f7e96";

    private Paint paint;
    private Paint borderPaint;
    private RectF rectF;
    private Path circlePath;
    private String color = "#e5c02c";
    /**
     * Y of the water surface in view pixels, set only by refreshView; a smaller value means a
     * fuller gauge.
     */
    private float levelLine;

    private Context context;

    private int max = 100;
    private int min = 0;
    private int progress = 50;
    /**
     * Pixels each wave moves per 50 ms tick; setSpeed fills both from a dp value, and zero or less
     * switches onDraw to a flat fill.
     */
    public float speed1 = 6;
    public float speed2 = 6;

    private MyTimerTask task;
    private Timer timer;

    private float mHeight;
    private float mWidth;
    private float mWaveHeight = 15;
    /**
     * Horizontal length of one full wave, which is four point spacings; onMeasure and init
     * overwrite it with five sixths of the width.
     */
    private float mWaveWidth = 350;

    private Path wavePath;
    private Path wavePath2;

    /**
     * Wave points in drawing order: even indices are curve ends on the level line, and odd ones
     * are control points alternately a wave height below and above it.
     */
    private List<Point> mPointsList;
    private List<Point> mPointsList2;
    /**
     * Distance moved since the last reset; the timer snaps a wave back once this passes one wave
     * width, which keeps its coordinates bounded.
     */
    private float mMoveLen1;
    private float mMoveLen2;
    /**
     * Along the bottom, the first wave's path closes at x = -leftSide1 and the second's at
     * leftSide2.
     */
    private float leftSide1;
    private float leftSide2;

    /**
     * When set, onDraw shows this bitmap in place of the waves.
     */
    private Bitmap progressBitmap;

    public CircleWave(Context context) {
        this(context, null);
    }

    public CircleWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initObj();
    }

    private void initObj() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderMargin);
        borderPaint.setColor(Color.parseColor(borderColor));

        rectF = new RectF();

        circlePath = new Path();
        wavePath = new Path();
        wavePath2 = new Path();

        timer = new Timer();
        mPointsList = new ArrayList<>();
        mPointsList2 = new ArrayList<>();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 计算控件的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the raw spec sizes rather than the measured ones. With a width of 300 the wave
        // width becomes 250.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWaveWidth = mWidth * 5 / 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping comes first so the fill and the border are both cut to the circle, which trims
        // the border's outer edge.
        clipCanvas(canvas);
        drawProgress(canvas);
        drawBorder(canvas);
    }

    public void init(float width, float height){
        this.mWidth = width;
        this.mHeight =height;
        mWaveWidth = mWidth * 5 / 6;
        circlePath.reset();
        // Only init builds the clip path; onMeasure updates the sizes but not this circle, whose
        // radius is half the width on both axes.
        circlePath.addCircle(mWidth / 2, mHeight / 2, mWidth / 2, Path.Direction.CW);
        circlePath.close();
    }

    /**
     * 画布裁剪成圆
     */
    private void clipCanvas(Canvas canvas) {
        canvas.clipPath(circlePath);
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas) {
        // The stroke is centred on the radius, so subtracting half its width puts the outer edge
        // at half the width plus 1 px; with width 300 and margin 10 the radius is 146 and the
        // stroke spans 141 to 151, with its last pixel cut off by the clip.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - borderMargin / 2 + 1, borderPaint);
    }

    /**
     * 绘制水波
     */
    private void drawProgress(Canvas canvas) {
        if (progressBitmap != null) {
            drawProgressImg(canvas);
        } else {
            if (speed1 <= 0 || speed2 <= 0) {
                canvas.drawRect(0, levelLine, mWidth, mHeight, paint);
                canvas.drawRect(0, levelLine, mWidth, mHeight, paint);
            } else {
                // The alpha stays on the shared paint, so overlapping waves look denser and later
                // flat or bitmap draws are translucent too.
                paint.setAlpha(178);  // 70%
                // This is the same lock the timer holds while rebuilding the paths, so a
                // half-built path is not drawn.
                synchronized (wavePath) {
                if (mPointsList != null && mPointsList.size() > 0) {
                    canvas.drawPath(wavePath, paint);
                }
                if (mPointsList2 != null && mPointsList2.size() > 0) {
                    canvas.drawPath(wavePath2, paint);
                }
                }
            }
        }
    }

    /**
     * 绘制图片
     */
    private void drawProgressImg(Canvas canvas) {
        rectF.set(0, 0, mWidth, mHeight);
        // A null source rect scales the whole bitmap into the view bounds, and the clip then cuts
        // it to a circle.
        canvas.drawBitmap(progressBitmap, null, rectF, paint);
    }

    public void setProgress(int progress) {
        // Values outside min..max inclusive are ignored without stopping the animation.
        if (progress > max || progress < min) return;
        // Cancelling does not stop a tick that is already running, so the pause lets it finish
        // before the point lists it walks are cleared; the calling thread blocks for 50 ms.
        end();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mPointsList.clear();
        mPointsList2.clear();
        // The value is only stored; nothing is redrawn until refreshView recomputes the level and
        // restarts the timer.
        this.progress = progress;
    }

    public void refreshView() {
        end();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mPointsList.clear();
        mPointsList2.clear();
        // Maps progress onto the height, with the top meaning full, then lowers the level by half
        // a wave height. With height 200, progress 50 of 0..100 and wave height 15: 200 - 100 +
        // 7.5 = 107.5. max must differ from min.
        levelLine = mHeight - (mHeight * (progress - min) / (max - min)) + mWaveHeight / 2;
        leftSide1 = mWaveWidth;
        leftSide2 = -mWaveWidth;
        // Counts the waves across the width: width 300 over wave width 250 gives 1.2 + 0.5 = 1.7,
        // which rounds to 2, so each list gets 2*4+5 = 13 points.
        int b = (int) Math.round((mWidth / mWaveWidth + 0.5));
        int i = 0;

        //两个波的点
        for (i = 0; i < b * 4 + 5; i++) {
            float x = 0;
            float y = 0;
            float x2 = 0;
            float y2 = 0;
            switch (i % 4) {
                case 0:
                    x = i * mWaveWidth / 4 + mWaveWidth;
                    y = levelLine;
                    x2 = i * mWaveWidth / 4 - mWaveWidth;
                    y2 = levelLine;
                    break;
                case 1:
                    x = i * mWaveWidth / 4 + mWaveWidth;
                    y = levelLine + mWaveHeight;
                    x2 = i * mWaveWidth / 4 - mWaveWidth;
                    y2 = levelLine + mWaveHeight;
                    break;
                case 2:
                    x = i * mWaveWidth / 4 + mWaveWidth;
                    y = levelLine;
                    x2 = i * mWaveWidth / 4 - mWaveWidth;
                    y2 = levelLine;
                    break;
                case 3:
                    x = i * mWaveWidth / 4 + mWaveWidth;
                    y = levelLine - mWaveHeight;
                    x2 = i * mWaveWidth / 4 - mWaveWidth;
                    y2 = levelLine - mWaveHeight;
                    break;
            }
            mPointsList.add(new Point(x, y));
            mPointsList2.add(new Point(x2, y2));
        }

        //绘制第一个波
        if (mPointsList != null && mPointsList.size() > 0) {
            wavePath.reset();
            // The path starts one wave width left of the first point, at x = 0 initially. Each
            // quadTo uses an odd point as control and the next even point as end; since the count
            // b*4+5 is odd, i finishes on the last point.
            wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth, mPointsList.get(0).getY());
            for (i = 0; i < mPointsList.size() - 2; i += 2) {
                wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(), mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY());
            }
            // Drops to the bottom and runs back along it, so the area under the curve closes into
            // a fillable shape.
            wavePath.lineTo(mPointsList.get(i).getX(), mHeight);
            wavePath.lineTo(-leftSide1, mHeight);
            wavePath.close();
        }

        //绘制第二个波
        if (mPointsList2 != null && mPointsList2.size() > 0) {
            wavePath2.reset();
            i = 0;
            wavePath2.moveTo(mPointsList2.get(i).getX(), mPointsList2.get(i).getY());
            while (i < mPointsList2.size() - 2) {
                wavePath2.quadTo(mPointsList2.get(i + 1).getX(), mPointsList2.get(i + 1).getY(), mPointsList2.get(i + 2).getX(), mPointsList2.get(i + 2).getY());
                i = i + 2;
            }
            wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight);
            wavePath2.lineTo(leftSide2, mHeight);
            wavePath2.close();
        }
        // Shows the new level at once; start then schedules the animation if no task is live.
        invalidate();
        start();
    }

    /**
     * 重置第一个波的路径点
     */
    private void resetPoints1() {
        System.gc();
        // Snaps the first wave back: x becomes i quarter wave widths, without the one-width offset
        // that refreshView adds.
        leftSide1 = mWaveWidth;
        for (int i = 0; i < mPointsList.size(); i++) {
            mPointsList.get(i).setX(i * mWaveWidth / 4);
        }
    }

    /**
     * 重置第二个波的路径点
     */
    private void resetPoints2() {
        // Puts the second wave back on the positions refreshView gave it.
        leftSide2 = -mWaveWidth;
        for (int i = 0; i < mPointsList2.size(); i++) {
            mPointsList2.get(i).setX(i * mWaveWidth / 4 - mWaveWidth);
        }
    }

    /**
     * Runs on the Timer's own thread rather than the UI thread, hence postInvalidate at the end
     * instead of invalidate.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mMoveLen1 -= speed1;
            leftSide1 -= speed1;
            mMoveLen2 += speed2;
            leftSide2 += speed2;
            // Walks the shorter list, so a size mismatch cannot index past either list.
            for (int i = 0; i < Math.min(mPointsList.size(), mPointsList2.size()); i++) {
                mPointsList.get(i).setX(mPointsList.get(i).getX() - speed1);
                mPointsList2.get(i).setX(mPointsList2.get(i).getX() + speed2);
                // Y values are rewritten every tick from levelLine and mWaveHeight, so a changed
                // wave height shows without a rebuild.
                switch (i % 4) {
                    case 0:
                        mPointsList.get(i).setY(levelLine);
                        mPointsList2.get(i).setY(levelLine);
                        break;
                    case 1:
                        mPointsList.get(i).setY(levelLine + mWaveHeight);
                        mPointsList2.get(i).setY(levelLine + mWaveHeight);
                        break;
                    case 2:
                        mPointsList.get(i).setY(levelLine);
                        mPointsList2.get(i).setY(levelLine);
                        break;
                    case 3:
                        mPointsList.get(i).setY(levelLine - mWaveHeight);
                        mPointsList2.get(i).setY(levelLine - mWaveHeight);
                        break;
                }
            }
            // After one wave width the point pattern repeats, so the snap back is hard to see.
            // With speed 6 and width 250 this happens on the 42nd tick, since -252 < -250.
            if (mMoveLen1 < -mWaveWidth) {
                mMoveLen1 = 0;
                resetPoints1();
            }
            if (mMoveLen2 >= mWaveWidth) {
                mMoveLen2 = 0;
                resetPoints2();
            }

            int i;
            // The paths are rebuilt the same way as in refreshView, under the lock that onDraw
            // takes.
            synchronized (wavePath) {
            if (mPointsList != null && mPointsList.size() > 0) {
                wavePath.reset();
                wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth, mPointsList.get(0).getY());
                for (i = 0; i < mPointsList.size() - 2; i += 2) {
                    wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(), mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY());
                }
                wavePath.lineTo(mPointsList.get(i).getX(), mHeight);
                wavePath.lineTo(-leftSide1, mHeight);
                wavePath.close();
            }
            if (mPointsList2 != null && mPointsList2.size() > 0) {
                wavePath2.reset();
                i = 0;
                wavePath2.moveTo(mPointsList2.get(i).getX(), mPointsList2.get(i).getY());
                while (i < mPointsList2.size() - 2) {
                    wavePath2.quadTo(mPointsList2.get(i + 1).getX(), mPointsList2.get(i + 1).getY(), mPointsList2.get(i + 2).getX(), mPointsList2.get(i + 2).getY());
                    i = i + 2;
                }
                wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight);
                wavePath2.lineTo(leftSide2, mHeight);
                wavePath2.close();
            }
            }
            postInvalidate();
        }
    }

    private void start() {
        // The null check stops a second task from being scheduled while one is live; the first
        // tick runs at once and then every 50 ms.
        if (task == null) {
            task = new MyTimerTask();
            // end discards the Timer because a cancelled Timer cannot schedule again.
            if (timer == null) timer = new Timer();
            timer.schedule(task, 0, 50);
        }
    }

    public void end() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 设置边框大小
     */
    public void setBorderMargin(float borderMargin) {
        this.borderMargin = borderMargin;
        borderPaint.setStrokeWidth(borderMargin);
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(Color.parseColor(borderColor));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * 使用 drawable
     */
    public void setDrawable(Drawable drawable) {
        // Only a BitmapDrawable works; any other type throws ClassCastException. The waves stay
        // hidden while a bitmap is set, and no redraw is requested.
        progressBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * 设置水波颜色
     */
    public void setColor(String color) {
        this.color = color;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
    }

    public float getmWaveHeight() {
        return mWaveHeight;
    }

    public void setmWaveHeight(float mWaveHeight) {
        // Takes effect on the next refreshView or tick; nothing is redrawn here.
        this.mWaveHeight = mWaveHeight;
    }

    public float getmWaveWidth() {
        return mWaveWidth;
    }

    public void setmWaveWidth(float mWaveWidth) {
        // onMeasure and init overwrite this with five sixths of the width.
        this.mWaveWidth = mWaveWidth;
    }

    /**
     * 控制水波的速度
     */
    public void setSpeed(int speed) {
        // Converts dp to pixels per tick: speed 3 at density 2 gives (int)(6.5) = 6 px every 50
        // ms, about 120 px per second for each wave.
        speed1 = dipToPx(context, speed);
        speed2 = dipToPx(context, speed);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so that ticks no longer post redraws for a detached view.
        end();
    }

    private int dipToPx(Context context, int dip) {
        float density = getScreenDensity(context);
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dip * density + 0.5f);
    }

    private float getScreenDensity(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            return dm.density;

        } catch (Exception e) {
            // Any failure in the lookup falls back to the DENSITY_DEFAULT constant.
            return DisplayMetrics.DENSITY_DEFAULT;
        }
    }

    /**
     * A mutable point shared by refreshView and the timer thread; the timer moves x and resets y
     * in place.
     */
    class Point {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
