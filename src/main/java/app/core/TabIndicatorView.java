/*
 * Draws a coloured bar under the selected tab title and slides it toward the next title during a
 * swipe. Code in the same package sets selectedPosition and positionOffset and then has the view
 * redraw. onDraw blends the colour and the left and right edges between the two titles by that
 * offset. Tab colours come from ColorArrayProvider, which cycles through its colors array. A
 * full-width bottom border is drawn last in a faint tint of the theme foreground.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

final class TabIndicatorView extends LinearLayout {
    private final int bottomBorderHeight;
    private final Paint bottomPaint;
    private final Paint indicatorPaint;
    private final Paint strokePaint;
    private final int indicatorHeight;
    private final int dividerColor;
    private final ColorArrayProvider colorProvider;
    private final float ratio;
    int selectedPosition;
    float positionOffset;

    TabIndicatorView(Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default. Without this call the bar would never appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        // Alpha 0x26 is 38 of 255, so the divider is the theme foreground at about 15% opacity.
        this.dividerColor = Color.argb(0x26, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));

        this.colorProvider = new ColorArrayProvider();
        // With a single entry, mapPosition returns white for every tab, so no colour blending
        // happens until more entries are added.
        this.colorProvider.colors = new int[]{0xFFFFFFFF};

        this.colorProvider.highlightColors = new int[]{Color.argb(0x20, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor))};
        // At 0 dp the bottom border rectangle covers no pixels.
        this.bottomBorderHeight = (int) ((float) 0 * density);
        this.bottomPaint = new Paint();
        this.bottomPaint.setColor(this.dividerColor);

        // For example, at density 2.0 the bar is 6 px tall.
        this.indicatorHeight = (int) (3.0f * density);
        this.indicatorPaint = new Paint();

        this.ratio = 0.5f;
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth((int) density);

        // In an Urdu locale the titles are right-aligned.
        if (Locale.getDefault().getLanguage().equals("ur")) {
            this.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int childCount = this.getChildCount();
        ViewPagerTabStrip.TabPositionMapper provider = colorProvider;
        if (childCount > 0) {
            // Requires selectedPosition to be below the child count and every child to be a
            // TextView; otherwise the cast or the lookup fails.
            View selectedTitle = (TextView) this.getChildAt(selectedPosition);
            int selectedLeft = selectedTitle.getLeft();
            int selectedRight = selectedTitle.getRight();
            int color = provider.mapPosition(selectedPosition);
            // Blending happens only mid-swipe and only when a tab exists to the right.
            if (positionOffset > 0.0f && selectedPosition < this.getChildCount() - 1) {
                int nextColor = provider.mapPosition(selectedPosition + 1);
                if (color != nextColor) {
                    float f = positionOffset;
                    float t = 1.0f - f;
                    // Each channel is weighted by the offset. With f = 0.25, red 200 blending
                    // toward 0 gives 200*0.75 + 0 = 150. Color.rgb makes the result fully opaque.
                    color = Color.rgb((int) ((float) Color.red(color) * t + (float) Color.red(nextColor) * f), (int) ((float) Color.green(color) * t + (float) Color.green(nextColor) * f), (int) ((float) Color.blue(color) * t + (float) Color.blue(nextColor) * f));
                }
                View nextTitle = this.getChildAt(selectedPosition + 1);
                // For example, at offset 0.5 with a selected left of 100 and a next left of 300,
                // the bar's left edge is 200.
                selectedLeft = (int) (positionOffset * (float) nextTitle.getLeft() + (1.0f - positionOffset) * (float) selectedLeft);
                selectedRight = (int) (positionOffset * (float) nextTitle.getRight() + (1.0f - positionOffset) * (float) selectedRight);
            }
            indicatorPaint.setColor(color);
            int padding = (int) (18.0f * getResources().getDisplayMetrics().density);
            int border = (int) (18.0f * getResources().getDisplayMetrics().density);
            int offset = (int) (7.0f * getResources().getDisplayMetrics().density);
            // The bar is inset 18 dp from each title edge and ends 7 dp above the bottom. At
            // density 2 with a 6 px bar, it spans from height-20 to height-14.
            canvas.drawRect(selectedLeft + padding, height - offset - indicatorHeight, selectedRight - border, height - offset, indicatorPaint);
        }

        canvas.drawRect(0.0f, height - bottomBorderHeight, getWidth(), height, bottomPaint);
    }

    static final class ColorArrayProvider implements ViewPagerTabStrip.TabPositionMapper {
        int[] highlightColors;
        int[] colors;

        private ColorArrayProvider() {
        }

        @Override
        public final int mapPosition(int position) {
            // Positions wrap around the array: position 3 with two colours uses colors[1]. An
            // empty array would throw ArithmeticException.
            return this.colors[position % this.colors.length];
        }
    }
}
