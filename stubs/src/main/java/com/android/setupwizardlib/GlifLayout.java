package com.android.setupwizardlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the setup-wizard library's GlifLayout (the library is not served by any registry
 * here). A vertical layout whose header text, icon and progress bar are the first TextView,
 * ImageView and ProgressBar among its own children, as the app's layout declares them.
 */
public class GlifLayout extends LinearLayout {

    private TextView mHeaderText;
    private ImageView mIcon;
    private ProgressBar mProgressBar;

    public GlifLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Unlike the library, which inflates its own template, this stub picks the header,
            // icon and progress bar from the app's own children.
            if (mHeaderText == null && child instanceof TextView && !(child instanceof Button)) {
                mHeaderText = (TextView) child;
            } else if (mIcon == null && child instanceof ImageView) {
                mIcon = (ImageView) child;
            } else if (mProgressBar == null && child instanceof ProgressBar) {
                mProgressBar = (ProgressBar) child;
            }
        }
    }

    public void setHeaderText(int title) {
        mHeaderText.setText(title);
    }

    public void setHeaderText(CharSequence title) {
        mHeaderText.setText(title);
    }

    public TextView getHeaderTextView() {
        return mHeaderText;
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setProgressBarShown(boolean shown) {
        // The library inflates a progress bar on demand, but here a layout without one throws.
        mProgressBar.setVisibility(shown ? VISIBLE : GONE);
    }

    /** The progress bar, or null when the layout declares none. */
    public ProgressBar peekProgressBar() {
        return mProgressBar;
    }
}
