/*
 * Turns a HorizontalScrollView into a pager of pages as wide as the view. The view handles its own
 * touches: it records the finger's x at the first MOVE and at UP, then snaps to the next or
 * previous page. Snapping uses smoothScrollTo at activeItem times the measured width. activeItem
 * is clamped to 0..maxItem-1, with maxItem set by initialize. Each touch event and each
 * scrollToPage call report the page to the Listener. A fling path through the GestureDetector only
 * acts when flingDisable is false.
 */
package polka.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.EventListener;

public class PLKHorizontalScrollPager extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {

    public interface Listener extends EventListener {
        void onPagerScroll(int page);
    }
    private float currentScrollX;
    private float prevScrollX = 0.0f;
    private Listener listener = null;
    /**
     * True until the first MOVE of a gesture records its starting x; UP, initialize and
     * scrollToPage set it back.
     */
    private boolean start = true;
    private int maxItem = 0;
    private int scrollTo = 0;
    private int activeItem = 0;

    private GestureDetector gestureDetector;
    private boolean flingDisable = true;
    private static final int SWIPE_MIN_DISTANCE = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    // A drag longer than 1/10 of the view width turns the page
    private static final int SWIPE_PAGE_ON_FACTOR = 10;

    public PLKHorizontalScrollPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
    }
    public PLKHorizontalScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
    }
    public PLKHorizontalScrollPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Call with the page count before paging; maxItem bounds forward movement, and zero or one
     * page leaves activeItem at 0.
     */
    public void initialize(int itemsCount) {
        scrollTo(0,0);
        maxItem = itemsCount;
        scrollTo = activeItem = 0;
        prevScrollX = 0;
        start = true;
    }
    public void scrollToPage(int page) {
        start = true;
        activeItem = page;
        // Depends on getMeasuredWidth, which is 0 before measurement, so an early call scrolls to
        // the start.
        scrollTo = activeItem * getMeasuredWidth();
        this.smoothScrollTo(scrollTo, 0);
        if (listener != null)
            listener.onPagerScroll(activeItem);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        boolean returnValue = gestureDetector.onTouchEvent(event);
        // Screen x; only the difference between the MOVE reading and the UP reading matters.
        final int x = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (start) {
                    prevScrollX = x;
                    start = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no MOVE began where it ends.
                if (start)
                    prevScrollX = x;
                start = true;
                currentScrollX = x;
                int featureWidth = v.getMeasuredWidth();
                // For example, a width of 1080 gives minFactor 108. A finger moving from 600 to
                // 450 drags 150 left, so activeItem advances unless it is already maxItem-1. A
                // 50-pixel drag snaps back to the current page.
                int minFactor = featureWidth / SWIPE_PAGE_ON_FACTOR;
                // A positive prev minus current is a leftward drag, which moves forward a page;
                // the opposite sign moves back.
                if ((prevScrollX - currentScrollX) > minFactor) {
                    if (activeItem < maxItem - 1)
                        ++activeItem;
                }
                else if ((currentScrollX - prevScrollX) > minFactor) {
                    if (activeItem > 0)
                        --activeItem;
                }
                scrollTo = activeItem * featureWidth;
                smoothScrollTo(scrollTo, 0);
                returnValue = true;
                break;
            default:
                break;
        }
        // Fires for every touch event, MOVE included, even when the page has not changed.
        if (listener != null)
            listener.onPagerScroll(activeItem);
        return returnValue;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (flingDisable)
            return false;
        if (event1 == null || event2 == null) {
            return false;
        }
        float ptx1 = event1.getX();
        float ptx2 = event2.getX();
        boolean returnValue = false;
        // A fling counts only when it travels over 300 pixels in x at over 300 pixels per second;
        // leftward moves forward, rightward moves back, with the same clamping as a drag.
        if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

            if (activeItem < maxItem - 1)
                ++activeItem;

            returnValue = true;
        } else if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

            if (activeItem > 0)
                --activeItem;

            returnValue = true;
        }

        final int featureWidth = getMeasuredWidth();
        scrollTo = activeItem * featureWidth;
        smoothScrollTo(0, scrollTo);

        return returnValue;
    }
    @Override
    public void onLongPress(MotionEvent e) {
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    public void addOnLayoutChangeListener(ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
    }
}
