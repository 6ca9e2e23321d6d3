/*
 * Makes a TextView behave as if it always has focus, so marquee scrolling set through ellipsize
 * keeps running without the view ever holding real input focus.
 */
package io.agora.report.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused()
    {
        // TextView scrolls a marquee only while focused, so answering true here keeps it scrolling
        // at all times.
        return true;
    }

    @Override
    protected void onFocusChanged (boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

    }

}
