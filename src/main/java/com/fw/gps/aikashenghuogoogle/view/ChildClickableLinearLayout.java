/*
 * A LinearLayout that can stop its children from receiving touches. While the flag is false, the
 * layout intercepts every gesture itself, so child views are not clicked.
 */
package com.fw.gps.aikashenghuogoogle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildClickableLinearLayout extends LinearLayout{
    private boolean childClickable = true; // 默认状态子类可点击

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 父层是否拦截触摸事件，不拦截时子层可点击
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (childClickable) {
            return false; // false,子条目可以点击
        } else {
            return true;
        }
    }

    /**
     * Takes effect at the next intercept check. Setting false during a gesture lets the layout
     * take the remaining events, and the child that had them receives ACTION_CANCEL.
     */
    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }
}
