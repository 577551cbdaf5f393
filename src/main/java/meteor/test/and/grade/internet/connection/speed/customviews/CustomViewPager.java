/*
 * ViewPager whose swiping can be switched off with setSwipeEnabled; while off, touches are neither
 * intercepted nor consumed, so paging by drag stops.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, short-circuit evaluation skips the pager's own drag handling.
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
    }
}
