/* Stand-in for ElasticLayout (com.github.skydoves:elasticviews, not served by the registry): a FrameLayout that
 * shrinks a little while pressed and springs back when let go, then clicks as any view does. */
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ElasticLayout extends FrameLayout {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 150;

    public ElasticLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
            }
        }
        return super.onTouchEvent(event);
    }
}
