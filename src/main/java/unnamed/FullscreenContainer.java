package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black container for fullscreen video, which takes the touches
 */
public class FullscreenContainer extends FrameLayout {

    public FullscreenContainer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so none falls through to the page underneath.
        return true;
    }
}
