package com.github.fabtransitionactivity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Stand-in for the FAB-to-sheet transition layout: hidden until expandFab() shows it over the
 * screen in the FAB's colour and then tells the listener (on the main thread); contractFab() hides it.
 */
public class SheetLayout extends FrameLayout {

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private FloatingActionButton fab;
    private OnFabAnimationEndListener listener;

    public SheetLayout(Context context) {
        this(context, null);
    }

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        this.listener = listener;
    }

    public void expandFab() {
        ColorStateList color = fab != null ? fab.getBackgroundTintList() : null;
        if (color != null) {
            setBackgroundColor(color.getDefaultColor());
        }
        setVisibility(VISIBLE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFabAnimationEnd();
            }
        });
    }

    public void contractFab() {
        setVisibility(GONE);
    }
}
