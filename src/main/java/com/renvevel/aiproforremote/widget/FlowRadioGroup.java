/*
 * Arranges radio buttons in wrapping rows. onMeasure first measures every visible child, then runs
 * flow without placing anything to learn the size the rows need. onLayout runs the same flow again
 * with the final width and places each child. Because both passes share one routine, the rows that
 * were measured are the rows that get laid out, as long as the layout width matches the width
 * measured against.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right and starts a new row when the next one does not fit.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means there is no limit, so every child stays on the first row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children must be measured before flow runs, because flow reads getMeasuredWidth
                // and getMeasuredHeight. Gone children are skipped here and in flow.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int[] size = flow(maxWidth, false);
        // resolveSize clamps the content size to an AT_MOST limit, or replaces it with the size of
        // an EXACTLY spec.
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This passes the view's own width; flow subtracts the right padding itself.
        flow(r - l, true);
    }

    /** Walks the children in rows no wider than maxWidth, placing them when layout is true; returns {width, height}. */
    private int[] flow(int maxWidth, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast relies on RadioGroup's LayoutParams, whose margins feed the child's width
            // and height below.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only when it already holds a child, so a child wider than the whole row
            // still gets a row to itself. Example with padding 0, maxWidth 300 and widths 120,
            // 120, 120: the third child sees x = 240, and 240 + 120 > 300, so it starts row two at
            // x = 0.
            if (x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int cl = x + lp.leftMargin, ct = y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // x already includes the left padding, so adding only the right padding at the end
            // gives the full width.
            widest = Math.max(widest, x);
        }
        // The height is the top of the last row plus that row's tallest child. With no visible
        // children it is just the padding.
        return new int[]{widest + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
