/*
 * ViewPager that keeps a wide window of pages created, and an abstract FragmentPagerAdapter base
 * for its page fragments.
 */
package app.core;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerView extends ViewPager {

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Five pages on each side of the current one stay created. With eleven pages or fewer,
        // none is torn down while swiping, at the cost of holding all their views.
        setOffscreenPageLimit(5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public static abstract class BasePagerAdapter extends FragmentPagerAdapter {
        public BasePagerAdapter(FragmentManager fragmentManagerHost) {
            super(fragmentManagerHost);
        }
    }
}
