/*
 * TextView that always reports itself as focused, so a marquee set on it keeps scrolling without
 * real focus.
 */
package com.privotix.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
