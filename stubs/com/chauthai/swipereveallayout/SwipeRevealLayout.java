package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeRevealLayout: the first child (the actions row) lies under the second (the
 * main row). Rows are not dragged open here; with the drag locked the main row stays on top.
 */
public class SwipeRevealLayout extends FrameLayout {

    private boolean lockDrag;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }
}
