/*
 * Lays out three panels side by side and snaps between them: the single LinearLayout child holds a
 * left menu, the content and a right menu. On first measure the menus get the screen width minus a
 * 100dp gap and the content gets the full screen width, so the three rest offsets are 0 (left
 * menu), leftMenuWidth (content) and leftMenuWidth + rightMenuWidth (right menu).
 * onInterceptTouchEvent decides which gestures to take. On finger lift, onTouchEvent picks a
 * target from velocity and offset, updates current and notifies the listener. onScrollChanged
 * scales and fades the panels from the offset, and allowScroll gates scrolling, touch handling and
 * these effects.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

public class SlidingMenu extends HorizontalScrollView {

    /**
     * Values held in current and passed to OnSlideMenuListener.OnCurrentPage.
     */
    public final static int     LEFT             = 0;
    public final static int     MAIN             = 1;
    public final static int     RIGHT            = 2;

    // SlidingMenu的菜单栏距离右边的距离
    private int                 mMenuRightPadding;
    /**
     * Width in pixels of the strip left uncovered at the left edge while the right menu is open;
     * the right menu is that much narrower than the screen.
     */
    private int                 mMenuLeftPadding;

    // native layout 屏幕宽度
    private int                 mScreenWidth;
    /**
     * Also the scroll offset at which the content exactly fills the screen; with density 2 and a
     * 1080px screen it is 1080 - 200 = 880.
     */
    private int                 leftMenuWidth;
    /**
     * Halves of the menu widths are the snap thresholds for slow releases in onTouchEvent.
     */
    private int                 halfLeftMenuWidth;
    private int                 rightMenuWidth;
    private int                 halfRightMenuWidth;

    // 控件
    private ViewGroup           leftMenu;
    private ViewGroup           mContent;
    private ViewGroup           rightMenu;

    // 初始化内部属性
    private boolean             once;
    // 拦截事件
    private boolean             interceptFlag    = false;
    // 滚动速度
    private static final int    VELOCITY_X_SPEED = 800;
    // 确定当前的界面
    private int                 current;
    // 当前点击点的位置
    private float               downY;
    // 当前移动的点的位置
    private float               moveY;
    // 判断点是否属于主界面
    private boolean             isBackMainFromSize;
    // 是否可以滚动
    private boolean             allowScroll;

    /**
     * Fed only from onInterceptTouchEvent; its HScrollDetector reports whether the gesture is more
     * horizontal than vertical.
     */
    private GestureDetector     mGestureDetector;
    // 速度
    private VelocityTracker     mVelocityTracker;
    /**
     * May be null; each state change checks it before calling.
     */
    private OnSlideMenuListener listener;

    /**
     * The 100 assigned below is in dp and becomes pixels once multiplied by the display density.
     */
    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        allowScroll = true;
        mMenuRightPadding = 100;
        mMenuLeftPadding = 100;
        // 获取SlidingMenu的宽度，总宽度 减去 右端对齐距离（即menu距离右端的距离用来显示
        mScreenWidth = getScreenWidth(context);
        mMenuRightPadding = (int) (mMenuRightPadding * getResources().getDisplayMetrics().density);
        mMenuLeftPadding = (int) (mMenuLeftPadding * getResources().getDisplayMetrics().density);

        // The detector answers whether a drag is mostly horizontal, which onInterceptTouchEvent
        // uses to decide whether to take a gesture from the children.
        mGestureDetector = new GestureDetector(new HScrollDetector());

        // 解决ScrollView自带阴影
        setFadingEdgeLength(0);

        // Starting in MAIN makes onLayout scroll to the content panel.
        current = MAIN;
    }

    public SlidingMenu(Context context) {
        this(context, null, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 确定MenuScrollView和内部内容的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 首次布局前设置子控件宽度
        if (!once) {
            // Precondition: the only child is a LinearLayout whose children 0, 1 and 2 are
            // ViewGroups, or the casts here throw.
            LinearLayout wrapper = (LinearLayout) getChildAt(0);

            // 获取左菜单、主界面和右菜单
            leftMenu = (ViewGroup) wrapper.getChildAt(0);
            mContent = (ViewGroup) wrapper.getChildAt(1);
            rightMenu = (ViewGroup) wrapper.getChildAt(2);
            // 设置leftMenu的宽度给达屏幕的宽度 - menu距离右端的距离
            leftMenuWidth = this.mScreenWidth - mMenuRightPadding;
            halfLeftMenuWidth = leftMenuWidth / 2;

            // 设置rightMenu的宽度给达屏幕的宽度 - menu距离左端的距离
            rightMenuWidth = this.mScreenWidth - mMenuLeftPadding;
            halfRightMenuWidth = rightMenuWidth / 2;

            // The widths go into the layout params before super.onMeasure, so this very measure
            // pass already lays out the three panels at their final sizes.
            leftMenu.getLayoutParams().width = leftMenuWidth;
            rightMenu.getLayoutParams().width = rightMenuWidth;
            mContent.getLayoutParams().width = mScreenWidth;
        }
        // The child widths are rewritten on every measure until onLayout sets once after the first
        // changed layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 仅在允许滚动时计算滚动
     */
    @Override
    public void computeScroll() {
        // When scrolling is disabled, smoothScrollTo animations stop advancing, because the
        // scroller's steps arrive through this method.
        if (allowScroll) {
            super.computeScroll();
        }
    }

    /**
     * 仅在允许滚动时滚动到指定位置
     */
    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including the snap in onLayout and the close in closeMenu, is ignored
        // while allowScroll is false.
        if (allowScroll) {
            super.scrollTo(x, y);
        }

    }

    /**
     * 系统调用的方法
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 指定初始位置
        if (changed) {
            // once flips here, after the first changed layout, so onMeasure stops resizing the
            // panels from then on.
            once = true;
        }
        // Each layout while the content is current pins the offset back to leftMenuWidth, so a
        // relayout never leaves a menu half shown.
        if (current == MAIN) {
            if (getScrollX() != leftMenuWidth) {
                this.scrollTo(leftMenuWidth, 0);
            }
        }
    }

    // 判断父控件是否拦截子控件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = true;
        // With interceptFlag set, children receive every touch and this view sees only touches
        // they leave unconsumed.
        if (interceptFlag) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // While a menu is open, a press on the exposed strip of content is taken at once
                // and marked so that the lift closes the menu.
                if (current != MAIN) {
                    if (current == LEFT) {
                        // 点击主界面区域时拦截，抬起后返回主界面
                        if (ev.getX() >= leftMenuWidth) {
                            isBackMainFromSize = true;
                            return flag;
                        }
                    } else if (current == RIGHT) {
                        // mScreenWidth - rightMenuWidth equals mMenuLeftPadding, the visible
                        // content strip on the left while the right menu is open.
                        if (ev.getX() <= mScreenWidth - rightMenuWidth) {
                            isBackMainFromSize = true;
                            return flag;
                        }
                    }

                }
                // 初始化是不拦截事件
                isBackMainFromSize = false;
                // Kept to measure vertical travel against later ACTION_MOVE positions.
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = ev.getY();

                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        // 主界面纵向移动超过阈值时不拦截
        if (current == MAIN && Math.abs(moveY - downY) > 20) {
            // Above 20px of vertical travel on the content, the gesture is left to the children;
            // super still sees the event, but its answer is ignored.
            super.onInterceptTouchEvent(ev);
            flag = false;
        } else {
            // Both are always evaluated so the scroll view and the gesture detector each see every
            // event.
            boolean scrollIntercept = super.onInterceptTouchEvent(ev);
            boolean horizontalScroll = mGestureDetector.onTouchEvent(ev);
            // The gesture is taken only when the scroll view wants it and the drag is mostly
            // horizontal.
            if (!scrollIntercept || !horizontalScroll) {
                flag = false;
            }
        }
        return flag;
    }

    // 判断是将子控件消费掉还是父控件
    @SuppressLint("Recycle")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = true;

        if (allowScroll) {
            // The tracker is created on first use and kept for the life of the view, collecting
            // every event that reaches here.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);

            final int scrollX = getScrollX();
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (isBackMainFromSize) {
                        isBackMainFromSize = false;
                        closeMenu();
                        break;
                    }
                    // computeCurrentVelocity(1000) gives pixels per second; positive X velocity
                    // means the finger moved right, pulling the left side into view.
                    mVelocityTracker.computeCurrentVelocity(1000);// 设置units的值为1000，意思为一秒时间内运动了多少个像素
                    int xVelocity = (int) mVelocityTracker.getXVelocity();

                    // 计算速度
                    if (xVelocity > VELOCITY_X_SPEED) {// 快速右滑

                        // A fast right fling opens the left menu from the content or the left
                        // menu, and returns from the right menu to the content.
                        if (scrollX <= leftMenuWidth) {
                            // 打开left Menu
                            current = LEFT;
                            smoothScrollTo(0, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(LEFT);
                            }
                        } else if (scrollX > leftMenuWidth) {
                            current = MAIN;
                            smoothScrollTo(leftMenuWidth, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(MAIN);
                            }
                        }

                    } else if (xVelocity < -VELOCITY_X_SPEED) {// 快速左滑

                        // A fast left fling mirrors this: from the content or the right menu it
                        // opens the right menu, and from the left menu it returns to the content.
                        if (scrollX >= leftMenuWidth) {
                            // 打开right Menu
                            current = RIGHT;
                            smoothScrollTo(leftMenuWidth + rightMenuWidth, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(RIGHT);
                            }
                        } else if (scrollX < leftMenuWidth) {
                            current = MAIN;
                            smoothScrollTo(leftMenuWidth, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(MAIN);
                            }
                        }

                    } else {
                        // A slow release snaps to the nearest rest offset; with 880px menus, 300
                        // goes to 0 (left), 1400 is at or above 880 + 440 and goes to 1760
                        // (right), and 600 goes to 880 (content).
                        if (scrollX <= halfLeftMenuWidth && scrollX >= 0) {
                            // 打开left Menu
                            current = LEFT;
                            smoothScrollTo(0, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(LEFT);
                            }
                        } else if (scrollX <= leftMenuWidth + rightMenuWidth
                                && scrollX >= leftMenuWidth + halfRightMenuWidth) {
                            current = RIGHT;
                            smoothScrollTo(leftMenuWidth + rightMenuWidth, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(RIGHT);
                            }
                        } else {
                            current = MAIN;
                            smoothScrollTo(leftMenuWidth, 0);
                            if (listener != null) {
                                listener.OnCurrentPage(MAIN);
                            }
                        }
                    }
                    break;
                default:
                    // ACTION_UP never reaches the base class, so its own fling is skipped and only
                    // the smoothScrollTo targets above apply.
                    flag = super.onTouchEvent(ev);
                    break;
            }
        }
        // When scrolling is disabled every touch still reports as consumed, so nothing reaches
        // views beneath.
        return flag;
    }

    /**
     * 打开菜单
     */
    public void openLeftMenu() {
        // Does nothing if the left menu is already current; otherwise it animates to offset 0 and
        // notifies the listener.
        if (current != LEFT) {
            smoothScrollTo(0, 0);
            current = LEFT;
            if (listener != null) {
                listener.OnCurrentPage(LEFT);
            }
        }
    }

    public void openRightMenu() {
        if (current != RIGHT) {
            current = RIGHT;
            smoothScrollTo(leftMenuWidth + rightMenuWidth, 0);
            if (listener != null) {
                listener.OnCurrentPage(RIGHT);
            }
        }
    }

    // 关闭菜单
    public void closeMenu() {
        // Runs even when already on the content, so the listener is notified with MAIN each time.
        current = MAIN;
        smoothScrollTo(leftMenuWidth, 0);
        if (listener != null) {
            listener.OnCurrentPage(MAIN);
        }
    }

    // 判断是否打开菜单
    public boolean isDrawerOpen() {
        // Reports the target state set at the last snap, which can differ from what is on screen
        // while the animation runs.
        return current != MAIN;
    }

    public void setScrollable(boolean flag) {
        // false freezes the current offset, stops touch handling in onTouchEvent and skips the
        // scale effects.
        this.allowScroll = flag;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (allowScroll) {
            // leftScale runs from 0 at offset 0 to 1 at leftMenuWidth; at 0 the left menu is at
            // scale 1.0 and alpha 1.0 with the content at 0.8, and at leftMenuWidth the left menu
            // is at 0.7 and alpha 0.6 with the content at 1.0.
            float leftScale = 1 * (1.0f * l / leftMenuWidth);
            float leftTrueScale = 1.0f - 0.3f * leftScale;
            float leftContentScale = 0.8f + 0.2f * leftScale;

            // rightMenuWidth * 2 stands for the right rest offset leftMenuWidth + rightMenuWidth,
            // which it matches because both paddings are equal; e.g. with 880px menus, 1760 gives
            // 0 (right menu full size) and 880 gives 1.
            float rightScale = 1 * (1.0f * (rightMenuWidth * 2 - l) / rightMenuWidth);
            float rightTrueScale = 1.0f - 0.3f * rightScale;
            float rightContentScale = 0.8f + 0.2f
                    * (1.0f * (rightMenuWidth * 2 - l) / rightMenuWidth);

            ViewHelper.setScaleX(leftMenu, leftTrueScale);
            ViewHelper.setScaleY(leftMenu, leftTrueScale);
            ViewHelper.setAlpha(leftMenu, 0.6f + 0.4f * (1.0f - leftScale));

            ViewHelper.setScaleX(rightMenu, rightTrueScale);
            ViewHelper.setScaleY(rightMenu, rightTrueScale);
            ViewHelper.setAlpha(rightMenu, 0.6f + 0.4f * (1.0f - rightScale));

            // The content shrinks toward the edge that touches the open menu: its right edge when
            // the right menu shows and its left edge otherwise.
            if (l > leftMenuWidth) {
                ViewHelper.setPivotX(mContent, mContent.getWidth());
            } else {
                ViewHelper.setPivotX(mContent, 0.0f);
            }

            ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);

            // From 0 to leftMenuWidth the left-menu content scale applies, and beyond that up to
            // the right rest offset the right-menu scale applies.
            int scrollX = getScrollX();
            if (scrollX <= leftMenuWidth && scrollX >= 0) {
                ViewHelper.setScaleX(mContent, leftContentScale);
                ViewHelper.setScaleY(mContent, leftContentScale);
            } else if (scrollX <= leftMenuWidth + rightMenuWidth && scrollX > 0) {
                ViewHelper.setScaleX(mContent, rightContentScale);
                ViewHelper.setScaleY(mContent, rightContentScale);

            } else {
                ViewHelper.setScaleX(mContent, 1.0f);
                ViewHelper.setScaleY(mContent, 1.0f);
            }
        }
    }

    /**
     * 获取屏幕宽度
     * 
     * @param context
     */
    public static int getScreenWidth(Context context) {
        // The full display width, not this view's own width, is what sizes the panels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * onScroll's result becomes the return of GestureDetector.onTouchEvent, so a move counts as
     * horizontal only when its x step exceeds its y step.
     */
    class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return (Math.abs(distanceX) > Math.abs(distanceY));
        }
    }

    /**
     * current is one of LEFT, MAIN or RIGHT, reported whenever a snap target is chosen.
     */
    public interface OnSlideMenuListener {
        void OnCurrentPage(int current);
    }

    public void setOnSlideMenuListener(OnSlideMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 拦截事件
     * 
     * @param interceptFlag
     */
    public void setInterceptFlag(boolean interceptFlag) {
        // true hands all touches to the children; see onInterceptTouchEvent.
        this.interceptFlag = interceptFlag;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // When the height shrinks while the content is current, closeMenu snaps back to
        // leftMenuWidth and notifies the listener; super is not called here.
        if (h < oldh) {
            if (current == MAIN) {
                // 高度变小时回到主界面
                closeMenu();

            }
        }
    }

}
