/*
 * A ListView whose onMeasure, once the expanded flag is set, measures all of its rows and stores
 * the resulting height in its layout params. The parent then gives it that full height, so the
 * rows scroll with the parent and not inside the list.
 */
package com.alvovo.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, measures to the full height of all its rows, so that it can lie
 * inside a ScrollView.
 */
public class ExpandableHeightListView extends ListView {

    private boolean expanded = false;

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next measure pass; the setter doesn't request a layout itself.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, leaving 30 bits for the size, which is
        // why MAX_VALUE is shifted right by two.
        if (expanded) {
            // The largest size that MeasureSpec can hold: every row is measured.
            int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, fullHeight);
            // Needs layout params, so the view must already be in a parent; storing the height
            // there keeps it for the parent's later layouts.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
