/*
 * A ScrollView whose scrolling can be switched off at run time through isScrollable. While it is
 * off, touch and generic motion events such as mouse-wheel scrolls are consumed without reaching
 * ScrollView, so the content stays where it is.
 */
package com.garrobex.oobe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ScrollView;

import com.garrobex.oobe.utils.OOBELogger;

public class OOBECustomScrollView extends ScrollView {

    private AccessibilityManager mAccessibilityManager;
    /**
     * Set to true in init, which every constructor calls, so a new view scrolls until
     * isScrollable(false) is called.
     */
    private boolean mIsScrollable;

    public OOBECustomScrollView(Context context) {
        super(context);
        init(context);
    }

    public OOBECustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OOBECustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mIsScrollable = true;
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!mIsScrollable) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true on every path, even when scrolling is off or ScrollView throws, so the
        // event always counts as handled. An exception is logged and swallowed.
        try{
            if (mIsScrollable) {
                super.onTouchEvent(ev);
            }
            return true;
        } catch (Exception ex) {
            OOBELogger.d("Failure processing MotionEvent " + ex.getMessage());
            return true;
        }
    }

    /**
     * Works as a setter despite its name, and takes effect from the next motion event.
     */
    public void isScrollable(boolean flag) {
        mIsScrollable = flag;
    }
}
