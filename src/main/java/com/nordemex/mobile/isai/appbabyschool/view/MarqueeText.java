/*
 * A text view that always reports itself as focused and ignores focus and window-focus changes, so
 * marquee scrolling does not wait for, or stop on, real focus.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 跑马灯的文字
 */
public class MarqueeText extends AppCompatTextView {
    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Claiming focus at all times lets the marquee run while other views hold focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Left empty so losing focus never passes through to TextView and halts the marquee.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
    }
}
