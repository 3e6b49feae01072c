/*
 * A ViewGroup that stacks its visible children over one another, centres each horizontally and
 * lines up the ones that have a baseline. onMeasure finds the largest child baseline and stores it
 * in a field. onLayout then moves each child that has a baseline down so its baseline meets that
 * one, and getBaseline reports the value to the parent. Layout therefore depends on a prior
 * measure pass, which the framework runs first.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BaselineLayout extends ViewGroup
{
    /**
     * -1 means no baseline; onMeasure overwrites it only when some visible child has one.
     */
    private int baseline;
    
    public BaselineLayout(final Context context) {
        this(context, null, 0);
    }
    
    public BaselineLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BaselineLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.baseline = -1;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int childState = 0;
        int maxBaseline = -1;
        int maxDescent = -1;
        int maxWidth = 0;
        int maxHeight = 0;
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            // Gone children are neither measured nor laid out. A child baseline of -1 means it has
            // none.
            if (child.getVisibility() != View.GONE) {
                this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                final int baseline = child.getBaseline();
                if (baseline != -1) {
                    maxBaseline = Math.max(maxBaseline, baseline);
                    // The part of the child below its baseline: height 40 with baseline 30 gives
                    // 10.
                    maxDescent = Math.max(maxDescent, child.getMeasuredHeight() - baseline);
                }
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
                childState |= child.getMeasuredState();
            }
        }
        if (maxBaseline != -1) {
            // Height must fit the deepest baseline plus the larger of the deepest descent and the
            // bottom padding. A child 40 tall with baseline 30 and one 45 tall with baseline 20
            // give 30 + 25 = 55, more than either height.
            maxHeight = Math.max(maxHeight, maxBaseline + Math.max(maxDescent, this.getPaddingBottom()));
            this.baseline = maxBaseline;
        }
        // The child state bits are shifted so the height result carries the height-too-small
        // flags.
        this.setMeasuredDimension(View.resolveSizeAndState(Math.max(maxWidth, this.getSuggestedMinimumWidth()), widthMeasureSpec, childState), View.resolveSizeAndState(Math.max(maxHeight, this.getSuggestedMinimumHeight()), heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT));
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int childCount = this.getChildCount();
        final int paddingLeft = this.getPaddingLeft();
        final int contentWidth = right - left - this.getPaddingRight() - paddingLeft;
        final int paddingTop = this.getPaddingTop();
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int measuredWidth = child.getMeasuredWidth();
                final int measuredHeight = child.getMeasuredHeight();
                // Centred in the content width; integer division drops half a pixel, so content
                // 101 and child 50 give offset 25.
                final int childLeft = paddingLeft + (contentWidth - measuredWidth) / 2;
                int childTop = paddingTop;
                if (this.baseline != -1) {
                    if (child.getBaseline() != -1) {
                        // With shared baseline 30, top padding 4 and child baseline 20, the
                        // child's top goes at 14.
                        childTop = this.baseline + paddingTop - child.getBaseline();
                    }
                }
                child.layout(childLeft, childTop, childLeft + measuredWidth, childTop + measuredHeight);
            }
        }
    }
    
    @Override
    public int getBaseline() {
        return this.baseline;
    }
}
