/*
 * A horizontally scrolling row of text tabs driven by a ViewPager. setViewPager rebuilds one
 * TextView per adapter page inside tabContainer and registers a page-change listener and one
 * shared click listener. A tab click moves the pager and logs the switch; pager scrolling hands
 * position and offset to tabContainer for redrawing and calls selectTab, which marks the selected
 * tab and smooth-scrolls to center it. selectTab does nothing while detached, so
 * onAttachedToWindow reapplies the pager's current page.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.playstore.R;

@SuppressWarnings("UnusedDeclaration")
public class ViewPagerTabStrip extends HorizontalScrollView {

    public ViewPagerTabStrip(final Context context) {
        this(context, null);
    }

    public ViewPagerTabStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabStrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // With fillViewport the tab container stretches to the strip's width when the tabs
        // together are narrower than it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Multiplying by 0.0f gives 0 for any screen density.
        tabSpacing = (int) (getResources().getDisplayMetrics().density * 0.0f);
        tabContainer = new TabIndicatorView(context);
        addView(tabContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View selectedTab = null;
    private DisplayMetrics metrics;
    private int tabSpacing;
    private ViewPager viewPager;
    /**
     * The only child of the scroll view; every tab is added to it, and it receives
     * selectedPosition and positionOffset for drawing.
     */
    private final TabIndicatorView tabContainer;

    public void setViewPager(final ViewPager viewPager) {
        // Old tabs are removed first, so binding another pager does not leave duplicate tabs.
        tabContainer.removeAllViews();
        this.viewPager = viewPager;
        if (this.viewPager != null) {
            // The pager must already have its adapter, and it must be a
            // PagerView.BasePagerAdapter; both the cast and getCount rely on it.
            final PagerView.BasePagerAdapter adapter = (PagerView.BasePagerAdapter) this.viewPager.getAdapter();
            this.viewPager.setOnPageChangeListener(new PageChangeListener());
            final TabClickListener clickListener = new TabClickListener();
            // The previous selection is cleared because its view was just removed; selectTab
            // compares new tabs against selectedTab.
            if (selectedTab != null) {
                selectedTab.setSelected(false);
            }
            selectedTab = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                final TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    final TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    textView.setBackgroundResource(outValue.resourceId);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    textView.setAllCaps(true);
                }
                // Paddings are given in dp and converted to pixels; at density 2.0 this gives 36
                // px left, right and bottom and 18 px on top.
                int paddingLeft = (int) (getResources().getDisplayMetrics().density * 18.0f);
                int paddingTop = (int) (getResources().getDisplayMetrics().density * 9.0f);
                int paddingRight = (int) (getResources().getDisplayMetrics().density * 18.0f);
                int paddingBottom = (int) (getResources().getDisplayMetrics().density * 18.0f);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                textView.setText(adapter.getPageTitle(i));
                // One listener serves every tab; it finds the tab's index by comparing view
                // identity.
                textView.setOnClickListener(clickListener);
                textView.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
                tabContainer.addView(textView);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            selectTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void selectTab(final int position, final int positionOffset) {
        final int tabCount = tabContainer.getChildCount();
        // Calls that come before attachment, before any tabs exist, or with an out-of-range
        // position are ignored.
        if (!isAttachedToWindow() || tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        final View selectedTab = tabContainer.getChildAt(position);
        if (selectedTab == null) {
            return;
        }
        // The highlighted tab changes only when the offset is 0, meaning the pager rests on that
        // page; during a drag the strip only scrolls.
        if (positionOffset == 0 && selectedTab != this.selectedTab) {
            selectedTab.setSelected(true);
            if (this.selectedTab != null) {
                this.selectedTab.setSelected(false);
            }
            this.selectedTab = selectedTab;
        }
        // Display metrics are read once and cached; getDisplay is reached only after the attach
        // check above. Centering example: a tab at left 1200 px, 200 px wide, on a 1080 px screen
        // gives a scroll target of 1200 + 100 - 540 = 760.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            getDisplay().getMetrics(metrics);
        }
        // Scroll so that the tab is centered on the screen
        smoothScrollTo(selectedTab.getLeft() + selectedTab.getWidth() / 2 - metrics.widthPixels / 2, 0);
    }

    /**
     * Searches the tabs for the clicked view, moves the pager to that index, logs a TAB_SWITCH
     * event with the current page's title, and stops at the first match.
     */
    final class TabClickListener implements OnClickListener {

        private ViewPagerTabStrip strip = ViewPagerTabStrip.this;
        @Override
        public void onClick(final View v) {
            for (int i = 0; i < strip.tabContainer.getChildCount(); i++) {
                if (v == strip.tabContainer.getChildAt(i)) {
                    strip.viewPager.setCurrentItem(i);
                    StoreEventTracker.getInstance(strip.getContext().getApplicationContext());
                    StoreEventTracker.logTabClick("TAB_SWITCH", strip.viewPager.getAdapter().getPageTitle(strip.viewPager.getCurrentItem()).toString());
                    return;
                }
            }
        }
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        private ViewPagerTabStrip strip = ViewPagerTabStrip.this;
        /**
         * Holds the latest scroll state so onPageSelected can tell whether the pager is idle.
         */
        private int scrollState;
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            final int tabCount = strip.tabContainer.getChildCount();
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }
            // The indicator reads these fields when redrawing, so invalidate must follow each
            // update.
            strip.tabContainer.selectedPosition = position;
            strip.tabContainer.positionOffset = positionOffset;
            strip.tabContainer.invalidate();
            final View selectedTab = strip.tabContainer.getChildAt(position);
            // The fractional offset becomes pixels, e.g. 0.25 of a 200 px tab gives 50, so a tab
            // is selected only when the offset truncates to 0.
            strip.selectTab(position, selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(final int position) {
            // Acts only when the pager is idle; while dragging or settling, the tab follows from
            // onPageScrolled instead.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                strip.tabContainer.selectedPosition = position;
                strip.tabContainer.positionOffset = 0;
                strip.tabContainer.invalidate();
                strip.selectTab(position, 0);
            }
        }
    }

    public static interface TabPositionMapper {
        public int mapPosition(int position);
    }
}
