/*
 * Draws a translucent water fill whose surface is two wave layers drifting in opposite directions,
 * with bitmaps that jitter randomly below the surface. setProgress or refreshView turn the
 * progress within [min, max] into a water line and build two lists of surface points, then a Timer
 * task shifts those points every 50 ms and asks for a redraw. onDraw turns each list into a curved
 * path closed down to the view's bottom, then draws the bitmaps. refreshView reads mWidth and
 * mHeight, so it must run after onMeasure or init has set them. The Timer task and the
 * synchronized methods all lock on the view instance.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class WaterWave extends View{
    private float mWidth;//View的宽
    private float mHeight;//View的高

    private float mMoveLen1; // 属于1的水纹左右偏移量
    private float mMoveLen2; // 属于2的水纹左右偏移量


    private Paint paint;//画笔
    private Path wavePath;//属于1的水波纹路径
    private Path wavePath2;//属于2的水波纹路径
    private Timer timer;
    /**
     * Y of the wave centre line; a larger value means lower water, because canvas y grows
     * downward.
     */
    private float levelLine;
    private List<Point> mPointsList;
    private List<Point> mPointsList2;
    /**
     * Bottom-left x of the layer 1 path; the timer moves it along with the points.
     */
    private float leftSide1;
    private float leftSide2;//2的左侧的顶点坐标x轴偏移量
    private MyTimerTask task;
    private String color = "#fa6745";//水颜色
    // 最大值
    private int max = 100;
    // 最小值
    private int min = 0;
    // 当前值
    private int progress = max;
    public float speed1 = 8f;// 属于1的水纹移动速度
    public float speed2 = 8f;// 属于2的水纹移动速度
    public int puppleSpeed = 1;// 气泡的移动速率
    private float mWaveHeight = 30f; // 水纹的高
    private float mWaveWidth = 380f; // 水纹的初始宽度，以这个宽度为尺寸向右扩张
    // 气泡矩形
    private Rect puppleRect;
    // 气泡图片集合
    private List<Map<Bitmap, int[]>> puppleList;
    // 随机因子
    private Random random;
    /**
     * Every constructor ends in the three-argument one, so initObj always runs before any drawing.
     */
    public WaterWave(Context context) {
        this(context, null);
    }

    public WaterWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObj();
    }

    /**
     * 初始化变量
     */
    private void initObj() {
        paint = new Paint();
        paint.setAntiAlias(true);
        wavePath = new Path();
        wavePath2 = new Path();
        timer = new Timer();
        mPointsList = new ArrayList<>();
        mPointsList2 = new ArrayList<>();
        puppleRect = new Rect();
        puppleList = new ArrayList<>();
        random = new Random();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the measure specs rather than the measured dimensions, so
        // wrap_content yields the largest size allowed.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        drawPupples(canvas);
    }

    /**
     * Sets the size directly, for a caller that needs refreshView or setPuppleList to work before
     * the view has been measured.
     */
    public void init(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 绘制水纹
     */
    private void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // setColor also resets the alpha from the colour string, so setAlpha must come after it;
        // at 178 of 255 the two layers show through each other where they overlap.
        paint.setColor(Color.parseColor(color));
        paint.setAlpha(178);
        int i;
        if (mPointsList != null && mPointsList.size() > 0) {
            wavePath.reset();
            wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth, mPointsList.get(0).getY());
            // Each step uses point i+1 as the control point and i+2 as the end point; with 17
            // points the loop ends with i = 16, the last point, which the next line uses.
            for (i = 0; i < mPointsList.size() - 2; i = i + 2) {
                wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(), mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY());
            }
            // Drops straight down from the last surface point to the bottom edge, then runs back
            // to the left so close() completes a filled shape.
            wavePath.lineTo(mPointsList.get(i).getX(), mHeight); // 第四象限
            wavePath.lineTo(-leftSide1, mHeight); // 第三象限
            wavePath.close();//封闭
            canvas.drawPath(wavePath, paint);
        }

        // 水纹2
        if (mPointsList2 != null && mPointsList2.size() > 0) {
            wavePath2.reset();
            i = 0;
            wavePath2.moveTo(mPointsList2.get(0).getX(), mPointsList2.get(0).getY());
            for (; i < mPointsList2.size() - 2; i = i + 2) {
                wavePath2.quadTo(mPointsList2.get(i + 1).getX(), mPointsList2.get(i + 1).getY(), mPointsList2.get(i + 2).getX(), mPointsList2.get(i + 2).getY());

            }
            wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight); // 第四象限
            wavePath2.lineTo(leftSide2, mHeight); // 第三象限
            wavePath2.close();//封闭
            canvas.drawPath(wavePath2, paint);
        }
    }

    /**
     * 绘制气泡
     */
    private void drawPupples(Canvas canvas) {
        if (puppleList == null || puppleList.size() == 0) {
            return;
        }
        for (int i = 0; i < puppleList.size(); i++) {

            // Each map holds one bitmap and its top-left corner.
            for (Map.Entry<Bitmap, int[]> entry : puppleList.get(i).entrySet()) {
                int left = entry.getValue()[0];// 矩形left
                int top = entry.getValue()[1];// 矩形top
                // Each frame moves every bitmap by puppleSpeed in a random direction on each axis,
                // so over many frames they wander.
                if (random.nextBoolean()) {
                    left += puppleSpeed;
                    if (left > mWidth) {
                        left = (int) mWidth;
                    }
                } else {
                    left -= puppleSpeed;
                    if (left < 0) {
                        left = 0;
                    }
                }

                if (random.nextBoolean()) {
                    top += puppleSpeed;
                    if (top > mHeight) {
                        top = (int) mHeight;
                    }
                } else {
                    top -= puppleSpeed;
                    // The top is kept at least two wave heights down, below the lowest wave crest;
                    // with mWaveHeight 30 the limit is 60, since the cast binds before the
                    // multiply.
                    if (top < 2 * mWaveHeight) {
                        top = (int) mWaveHeight * 2;
                    }
                }

                // Writing the new corner back is what makes the movement build up from frame to
                // frame.
                entry.setValue(new int[]{left, top});
                puppleRect.set(left, top, left + entry.getKey().getWidth(), entry.getKey().getHeight() + top);
                paint.setAlpha(255);
                canvas.drawBitmap(entry.getKey(), null, puppleRect, paint);
            }
        }
    }

    /**
     * 记录当前进度值
     */
    public synchronized void setProgress(int progress) {
        // Out-of-range values are ignored without changing anything.
        if (progress > max || progress < min) {
            return;
        }
        // start only schedules when task is null, so the running task is cancelled here to let
        // refreshView schedule a fresh one.
        if (task != null) {
            task.cancel();
            task = null;
        }
        mPointsList.clear();
        mPointsList2.clear();
        this.progress = progress;
        refreshView();
    }

    /**
     * 根据当前进度计算水位线并生成水纹顶点
     */
    public synchronized void refreshView() {
        mPointsList.clear();
        mPointsList2.clear();

        //根据进度以及最大值计算高度
        levelLine = mHeight - mHeight * (progress - min) / (max - min) + mWaveHeight;
        // 水纹1的边线
        leftSide1 = mWaveWidth;
        // 水纹2的边线
        leftSide2 = -mWaveWidth;
        // Counts wave periods to cover the width plus spare; width 1080 and wave width 380 give
        // round(3.34) = 3, so 17 points.
        int n = (int) Math.round(mWidth / mWaveWidth + 0.5);
        // Points sit a quarter wave width apart, and the pattern level, trough, level, crest
        // repeats every 4 points, so one period spans mWaveWidth; layer 1 starts one width right
        // of 0, layer 2 one width left.
        for (int i = 0; i < (n * 4) + 5; i++) {
            // 计算每个点的坐标(初始坐标，屏幕外)
            float x1 = (i * mWaveWidth / 4) + mWaveWidth;
            float y1 = 0;
            // 一个不限向左右延扩展的图形的起始坐标
            float x2 = (i * mWaveWidth / 4) - mWaveWidth;
            float y2 = 0;

            switch (i % 4) {
                case 0:
                    y1 = levelLine;
                    // 水2
                    y2 = levelLine;
                    break;
                case 1:
                    y1 = levelLine + mWaveHeight;
                    // 水2
                    y2 = levelLine + mWaveHeight;
                    break;
                case 2:
                    y1 = levelLine;
                    // 水2
                    y2 = levelLine;
                    break;
                case 3:
                    y1 = levelLine - mWaveHeight;
                    // 水2
                    y2 = levelLine - mWaveHeight;
                    break;
            }
            mPointsList.add(new Point(x1, y1));
            // 水纹2
            mPointsList2.add(new Point(x2, y2));
        }
        invalidate();//这个会走onDraw方法
        start();
    }

    /**
     * 开始
     */
    private void start() {
        if (task == null) {
            task = new MyTimerTask();
            if (timer == null) {
                timer = new Timer();
            }
            // Runs the first tick at once, then every 50 ms on the Timer's own thread.
            timer.schedule(task, 0, 50);
        }
    }

    /**
     * 结束
     */
    public void end() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is nulled and start builds a new one.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 重设第一个图形在左边的顶点x轴
     */
    private void resetPoints1() {
        // Puts layer 1 one period left of where refreshView first placed it; since the shape
        // repeats every period, the surface looks unbroken.
        leftSide1 = mWaveWidth;
        for (int i = 0; i < mPointsList.size(); i++) {
            mPointsList.get(i).setX((i * mWaveWidth / 4));
        }
    }

    // 重设第二个图形在左边的顶点x轴
    private void resetPoints2() {
        // Returns layer 2 to the x values refreshView first gave it.
        leftSide2 = -mWaveWidth;
        // 水纹2
        for (int i = 0; i < mPointsList2.size(); i++) {
            mPointsList2.get(i).setX((i * mWaveWidth / 4) - mWaveWidth);
        }
    }

    /**
     * 设置颜色
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * 得到最大值
     */
    public int getMax() {
        return max;
    }

    /**
     * 设置最大值
     */
    public void setMax(int max) {
        this.max = max;
    }

    // 得到最小值
    public int getMin() {
        return min;
    }

    // 设置最小值
    public void setMin(int min) {
        this.min = min;
    }

    // 得到水纹高度，默认为30
    public float getmWaveHeight() {
        return mWaveHeight;
    }

    /**
     * 设置水纹高度，默认为30
     */
    public void setmWaveHeight(float mWaveHeight) {
        this.mWaveHeight = mWaveHeight;
    }

    // 得到水纹初始宽度，默认为380
    public float getmWaveWidth() {
        return mWaveWidth;
    }

    // 设置水纹初始宽度，默认为380
    public void setmWaveWidth(float mWaveWidth) {
        this.mWaveWidth = mWaveWidth;
    }


    /**
     * Mutable coordinate pair, so the timer can shift points in place instead of rebuilding the
     * lists.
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
            super();
            this.x = x;
            this.y = y;
        }

    }

    /**
     * 水纹移动计时器
     *
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Locks the view so setProgress and refreshView cannot clear or rebuild the lists
            // during a tick.
            synchronized (WaterWave.this) {
            mMoveLen1 -= speed1;
            leftSide1 -= speed1;
            mMoveLen2 += speed2;
            leftSide2 += speed2;
            // 水纹左右来回移动
            for (int i = 0; i < Math.min(mPointsList.size(), mPointsList2.size()); i++) {
                mPointsList.get(i).setX(mPointsList.get(i).getX() - speed1);
                mPointsList2.get(i).setX(mPointsList2.get(i).getX() + speed2);
                // Re-sets each y from levelLine and mWaveHeight with the same four-step pattern
                // refreshView uses.
                switch (i % 4) {
                    case 0:
                        mPointsList.get(i).setY(levelLine);
                        // 水2
                        mPointsList2.get(i).setY(levelLine);
                        break;
                    case 1:
                        mPointsList.get(i).setY(levelLine + mWaveHeight);
                        // 水2
                        mPointsList2.get(i).setY(levelLine + mWaveHeight);
                        break;
                    case 2:
                        mPointsList.get(i).setY(levelLine);
                        // 水2
                        mPointsList2.get(i).setY(levelLine);
                        break;
                    case 3:
                        mPointsList.get(i).setY(levelLine - mWaveHeight);
                        // 水2
                        mPointsList2.get(i).setY(levelLine - mWaveHeight);
                        break;
                }
            }

            // 当水纹移动距离超过一个水纹宽度，就重置偏移量
            if (mMoveLen1 < -mWaveWidth) {
                mMoveLen1 = 0;
                resetPoints1();
            }
            // 水纹2向右移动距离达到一个水纹宽度时重置
            if (mMoveLen2 >= mWaveWidth) {
                mMoveLen2 = 0;
                resetPoints2();
            }
            }
            //刷新页面
            postInvalidate();
        }
    }

    /**
     * 设置气泡图片集合
     * number 图片集合的数量
     */
    public void setPuppleList(Drawable drawable, int number) {
        // The new list is built first, then copied into puppleList, so puppleList is not changed
        // while its size drives the loop bounds.
        List<Map<Bitmap, int[]>> tempList = new ArrayList<>();
        if (number >= puppleList.size()) {// 集合增加

            tempList.addAll(puppleList);

            for (int i = 0; i < number - puppleList.size(); i++) {
                // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // 随机缩小
                boolean flag = random.nextBoolean();
                // Half the new bitmaps are shrunk to 70 percent, so sizes vary.
                if (flag == true) {
                    float scaleWidth = 0.7f;
                    float scaleHeight = 0.7f;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }

                // Needs the view sized: nextInt throws if its bound is not positive, so mWidth
                // must be at least 1 and mHeight must exceed four wave heights plus the bitmap
                // height.
                int width = random.nextInt((int) mWidth);
                // Keeps the bitmap between two wave heights below the top and two above the
                // bottom; mHeight 500, wave height 30 and bitmap 40 give nextInt(340) + 60, a top
                // from 60 to 399.
                int height = random.nextInt((int) mHeight - (int) mWaveHeight * 4 - bitmap.getHeight())
                        + (int) mWaveHeight * 2;
                Map<Bitmap, int[]> map = new HashMap<>();
                map.put(bitmap, new int[]{width, height});

                tempList.add(map);
            }
            puppleList.clear();
            puppleList.addAll(tempList);
        } else {// 集合减少
            tempList.addAll(puppleList);

            List<Map<Bitmap, int[]>> temp = new ArrayList<>();
            // When shrinking, the oldest entries at the front are dropped and the newest number
            // entries are kept.
            for (int i = 0; i < puppleList.size() - number; i++) {
                temp.add(puppleList.get(i));
            }
            tempList.removeAll(temp);

            puppleList.clear();
            puppleList.addAll(tempList);

        }
    }

    /**
     * 更换气泡图片
     */
    public void changePupple(Drawable drawable) {
        if (puppleList != null) {
            List<Map<Bitmap, int[]>> tempList = new ArrayList<>();

            // Same BitmapDrawable requirement as setPuppleList; one scaled bitmap is shared by
            // every entry.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            float scaleWidth = 0.7f;
            float scaleHeight = 0.7f;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);

            for (int i = 0; i < puppleList.size(); i++) {

                for (Map.Entry<Bitmap, int[]> entry : puppleList.get(i).entrySet()) {
                    Map<Bitmap, int[]> item = new HashMap<>();
                    // Each entry keeps its current corner, so bitmaps change image without jumping
                    // and the count stays the same.
                    item.put(bitmap, entry.getValue());
                    tempList.add(item);
                }
            }

            puppleList.clear();
            puppleList.addAll(tempList);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Points exist only after refreshView has run, so the animation restarts on reattach only
        // if it was set up before.
        if (mPointsList.size() > 0) {
            start();
        }
    }

    /**
     * View 被移除掉的时候调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the Timer thread so it no longer ticks after the view is removed.
        end();
    }
}
