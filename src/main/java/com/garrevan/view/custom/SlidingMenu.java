/*
 * A horizontal scroll container with three panes side by side (left menu, content, right menu)
 * that snaps between them and scales and fades them as it scrolls. onMeasure sizes the panes from
 * the screen width, and onLayout parks the scroll on the content pane. The touch handlers decide
 * whether a gesture belongs to the container and, on release, pick a target pane by fling speed or
 * position. The field current holds the pane last chosen; the open and close methods and touch
 * release set it, smooth-scroll to its offset and report it to the listener. setScrollable(false)
 * stops scrolling, makes onTouchEvent swallow events and skips the scale effects.
 */
package com.garrevan.view.custom;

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
	 * Pane ids kept in current and passed to OnSlideMenuListener.OnCurrentPage.
	 */
	public static final int LEFT = 0, MAIN = 1, RIGHT = 2;
	/**
	 * Both paddings start in dp and are turned into pixels in the constructor; each is the width
	 * of content that stays showing beside an open menu.
	 */
	private int mScreenWidth, mMenuRightPadding = 100, mMenuLeftPadding = 100;
	private ViewGroup leftMenu, rightMenu, mContent;
	private int current;
	/**
	 * Scroll offsets derive from these: 0 shows the left menu, leftMenuWidth the content, and
	 * leftMenuWidth + rightMenuWidth the right menu; the halves are snap thresholds.
	 */
	private int leftMenuWidth, rightMenuWidth, halfLeftMenuWidth,
			halfRightMenuWidth;
	private GestureDetector mGestureDetector;
	/**
	 * once becomes true after the first changed layout and stops onMeasure from resizing the panes
	 * again; isBackMainFromSize marks a down on the content strip beside an open menu, so the
	 * release closes it.
	 */
	private boolean once, isBackMainFromSize;
	private OnSlideMenuListener listener;
	
	private boolean interceptFlag = false;
	private VelocityTracker mVelocityTracker; 
	/**
	 * Fling threshold in pixels per second, since the tracker computes velocity over 1000 ms.
	 */
	private static final int VELOCITY_X_SPEED = 800;
	private boolean allowScroll = true;
	/**
	 * Y of the last down and the last move, compared in onInterceptTouchEvent to let vertical
	 * drags pass to children.
	 */
	private float downY,moveY;

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScreenWidth = getScreenWidth(context);
		// Example: with density 2, the 100 dp paddings become 200 px.
		mMenuRightPadding = (int) (mMenuRightPadding
				* getResources().getDisplayMetrics().density);
		mMenuLeftPadding = (int) (mMenuLeftPadding
				* getResources().getDisplayMetrics().density);
		mGestureDetector = new GestureDetector(new HScrollDetector());

		setFadingEdgeLength(0);
		current = MAIN;
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!once) {

			// Expects one LinearLayout child holding three ViewGroups in the order left menu,
			// content, right menu; any other layout fails these casts.
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			leftMenu = (ViewGroup) wrapper.getChildAt(0);
			mContent = (ViewGroup) wrapper.getChildAt(1);
			rightMenu = (ViewGroup) wrapper.getChildAt(2);

			// Example: a 1080 px screen with 200 px paddings gives 880 px menus, 440 px halves and
			// a 1080 px content pane, so the scroll range is 0 to 1760.
			leftMenuWidth = mScreenWidth - mMenuRightPadding;
			halfLeftMenuWidth = leftMenuWidth / 2;

			rightMenuWidth = mScreenWidth - mMenuLeftPadding;
			halfRightMenuWidth = rightMenuWidth / 2;

			leftMenu.getLayoutParams().width = leftMenuWidth;
			rightMenu.getLayoutParams().width = rightMenuWidth;
			mContent.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@Override
	public void computeScroll() {
		// While scrolling is disabled, pending smooth-scroll steps are not applied.
		if(!allowScroll)return;
		super.computeScroll();
	}
	
	@Override
	public void scrollTo(int l, int t) {
		// Blocks every scroll while disabled, including the one made in onLayout.
		if(!allowScroll)return;
		super.scrollTo(l, t);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed)
			once = true;

		// Keeps the content pane in view after each layout while it is the chosen pane; without
		// this the view would rest at offset 0, showing the left menu.
		if (current == MAIN)
			if (getScrollX() != leftMenuWidth)
				this.scrollTo(leftMenuWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the host sets this flag, children get every event and the container never
		// intercepts.
		if(interceptFlag){
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With a menu open, a down on the strip of content still showing is taken at once so
			// the release closes the menu. In the 1080/880 example that is any x >= 880 with the
			// left menu open, or any x <= 200 with the right one open.
			if (current != MAIN) {
				if (current == LEFT) {
					if (ev.getX() >= leftMenuWidth) {
						isBackMainFromSize = true;
						return true;
					}
				} else if (current == RIGHT) {
					if (ev.getX() <= mScreenWidth - rightMenuWidth) {
						isBackMainFromSize = true;
						return true;
					}
				}
			}
			isBackMainFromSize = false;
			downY=ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveY=ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		// On the content pane, vertical travel over 20 px since the down leaves the gesture to
		// children, while super still sees the event so its drag state stays current.
		if(current==MAIN&&Math.abs(moveY-downY)>20){
			super.onInterceptTouchEvent(ev);
			return false;
		}

		// both always receive the event
		boolean intercepted = super.onInterceptTouchEvent(ev);
		boolean horizontal = mGestureDetector.onTouchEvent(ev);
		// Takes the gesture only when the scroll view wants it and the detector saw a mostly
		// horizontal scroll.
		return intercepted && horizontal;
	}

	@Override
	@SuppressLint("Recycle")
	public boolean onTouchEvent(MotionEvent ev) {
		// Disabled: consume every event so nothing moves.
		if(!allowScroll){
			return true;
		}
	   // The tracker is created once and reused, and it collects every event that reaches this
	   // method.
	   if (null == mVelocityTracker) {  
		   mVelocityTracker = VelocityTracker.obtain();  
	   }
	   mVelocityTracker.addMovement(ev);
	   final int scrollX = getScrollX();  
	   switch (ev.getAction()) {  
	   case MotionEvent.ACTION_UP:
			// A gesture caught on the content strip beside an open menu ends here by closing the
			// menu, whatever the speed.
			if (isBackMainFromSize) {
				isBackMainFromSize = false;
				closeMenu();
				return true;
			}
	      // Velocity is in pixels per second; a positive value means the finger moved right,
	      // toward the left menu.
	      mVelocityTracker.computeCurrentVelocity(1000);
	      int initVelocity = (int) mVelocityTracker.getXVelocity();  
	      // Fast right fling: at or before the content offset, open the left menu; past it, return
	      // to content.
	      if (initVelocity > VELOCITY_X_SPEED ) {
	    	  if(scrollX <= leftMenuWidth){
	    		  current = LEFT;
		          smoothScrollTo(0, 0); 
		          if (listener != null)
						listener.OnCurrentPage(LEFT); 
	    	  }else if(scrollX > leftMenuWidth){
	    		  current = MAIN;
		          smoothScrollTo(leftMenuWidth, 0);  
		          if (listener != null)
						listener.OnCurrentPage(MAIN);
	    	  }
	    	  
	      } else if(initVelocity <-VELOCITY_X_SPEED) {
	    	  // Fast left fling mirrors this: at or past the content offset, open the right menu;
	    	  // before it, return to content.
	    	  if(scrollX >= leftMenuWidth){
	    		  current = RIGHT;
		          smoothScrollTo( leftMenuWidth+rightMenuWidth, 0);  
		          if (listener != null)
						listener.OnCurrentPage(RIGHT); 
	    	  }else if(scrollX < leftMenuWidth){
	    		  current = MAIN;
		          smoothScrollTo(leftMenuWidth, 0);  
		          if (listener != null)
						listener.OnCurrentPage(MAIN);
	    	  }
	        
	      }  else{
	          // A slow release snaps by position. In the 880/1760 example, 0 to 440 opens the left
	          // menu, 1320 to 1760 opens the right one, and anything else, such as 1000, returns
	          // to content.
	          if (scrollX <= halfLeftMenuWidth&&scrollX >= 0) {
				current = LEFT;
				smoothScrollTo(0, 0);
				if (listener != null)
					listener.OnCurrentPage(LEFT);
			} else if (scrollX <= leftMenuWidth + rightMenuWidth
					&& scrollX >= leftMenuWidth + halfRightMenuWidth) {
				current = RIGHT;
				smoothScrollTo(leftMenuWidth + rightMenuWidth, 0);
				if (listener != null)
					listener.OnCurrentPage(RIGHT);
			} else {
				current = MAIN;
				smoothScrollTo(leftMenuWidth, 0);
				if (listener != null)
					listener.OnCurrentPage(MAIN);
			}
	      }
			
	      break;
	   default:
		   // Downs and drag moves go to the scroll view so the panes follow the finger; only the
		   // release is decided here.
		   return super.onTouchEvent(ev);
	}
	return true;
	}

	/**
	 * Returns early when the left menu is already chosen, so the listener hears no repeat;
	 * openRightMenu does the same for the right menu.
	 */
	public void openLeftMenu() {
		if (current == LEFT)
			return;
		
		
		this.smoothScrollTo(0, 0);
		current = LEFT;
		if (listener != null)
			listener.OnCurrentPage(LEFT);
	}

	public void openRightMenu() {
		if (current == RIGHT)
			return;
		
		current = RIGHT;
		this.smoothScrollTo(leftMenuWidth + rightMenuWidth, 0);
		if (listener != null)
			listener.OnCurrentPage(RIGHT);
	}

	/**
	 * Unlike the open methods, it has no early return: it always scrolls and notifies, even when
	 * content is already current.
	 */
	public void closeMenu() {
		current = MAIN;
		this.smoothScrollTo(leftMenuWidth, 0);
		if (listener != null)
			listener.OnCurrentPage(MAIN);
	}

	public boolean isDrawerOpen() {
		return current != MAIN;
	}
	
	
	 /**
	  * Governs scrollTo, computeScroll, onTouchEvent and onScrollChanged together; interception is
	  * not affected.
	  */
	 public void setScrollable(boolean flag){
 		this.allowScroll=flag;
     }
	 
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(!allowScroll)return;
		// scale runs from 0 at the left menu to 1 at the content offset. Example: l = 440 of 880
		// gives scale 0.5, a left menu scale of 0.85 with alpha 0.8, and a content scale of 0.9.
		float scale = l * 1.0f / leftMenuWidth;

		float leftScale = 1 - 0.3f * scale;

		float leftMenuScale = 0.8f + 0.2f * scale;

		// The right factor (2 * rightMenuWidth - l) / rightMenuWidth is 1 at l = 880 and 0 at l =
		// 1760 in the example. It lines up with the content and right-menu offsets when both
		// paddings are equal, as they are by default.
		float rightScale = 1 - 0.3f * ((rightMenuWidth * 2 - l) * 1.0f / rightMenuWidth);

		float rightMenuScale = 0.8f + 0.2f * ((rightMenuWidth * 2 - l) * 1.0f / rightMenuWidth);

		ViewHelper.setScaleX(leftMenu, leftScale);
		ViewHelper.setScaleY(leftMenu, leftScale);
		ViewHelper.setAlpha(leftMenu, 1 - (0.4f * scale));
		
		
		ViewHelper.setScaleX(rightMenu, rightScale);
		ViewHelper.setScaleY(rightMenu, rightScale);
		ViewHelper.setAlpha(rightMenu,1-(0.4f*((rightMenuWidth * 2 - l) * 1.0f / rightMenuWidth)));

		// Past the content offset the content shrinks toward its right edge, otherwise toward its
		// left edge, and always about its vertical centre.
		if (l > leftMenuWidth) {
			ViewHelper.setPivotX(mContent, mContent.getWidth());
		} else {
			ViewHelper.setPivotX(mContent, 0);
		}
		ViewHelper.setPivotY(mContent,mContent.getHeight() / 2);
		int x = getScrollX();
		// The content scale follows the left factor up to the content offset and the right factor
		// past it, reaching 0.8 when either menu is fully open; offsets outside the range keep it
		// at 1.
		if (x <= leftMenuWidth && x >= 0) {
			ViewHelper.setScaleX(mContent, leftMenuScale);
			ViewHelper.setScaleY(mContent, leftMenuScale);

		} else if (x <= leftMenuWidth + rightMenuWidth && x > 0) {
			ViewHelper.setScaleX(mContent, rightMenuScale);
			ViewHelper.setScaleY(mContent, rightMenuScale);

		} else {
			ViewHelper.setScaleX(mContent, 1);
			ViewHelper.setScaleY(mContent, 1);
		}
	}
	
	

	/**
	 * Returns the screen width in pixels.
	 */
	 public static  int getScreenWidth(Context context) {  
	       WindowManager wm = (WindowManager) context  
	                 .getSystemService(Context.WINDOW_SERVICE);  
	           DisplayMetrics dm = new DisplayMetrics();  
	           wm.getDefaultDisplay().getMetrics(dm);  
	           return dm.widthPixels;  
	 }  

	/**
	 * Reports whether a scroll is mostly horizontal.
	 */
	class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Example: distanceX -12 and distanceY 5 count as horizontal.
			return (Math.abs(distanceX) > Math.abs(distanceY));
		}
	}

	public interface OnSlideMenuListener {
		public void OnCurrentPage(int pageNum);
	}

	public void setOnSlideMenuListener(OnSlideMenuListener l) {
		listener = l;
	}
	
	public void setInterceptFlag(boolean flag){
		interceptFlag = flag;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// A shrinking height while content is current re-snaps to the content offset through
		// closeMenu, which also notifies the listener.
		if(h<oldh){
			if(current==MAIN){
				closeMenu();
			}
		}
	}
	
}
