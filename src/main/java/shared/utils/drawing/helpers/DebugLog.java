package shared.utils.drawing.helpers;

import android.graphics.Paint;

/**
 * Drawing offsets of Meteor: a point moved by a part (1/n) of the paint's stroke width, so that a
 * round cap or a ring stroke stays inside the view.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * The value moved back (towards 0) by strokeWidth / n.
     */
    public static float centerOffset(Paint paint, int n, float value) {
        return value - paint.getStrokeWidth() / n;
    }

    /**
     * The value moved forward by strokeWidth / n.
     */
    public static float edgeOffset(Paint paint, int n, float value) {
        return value + paint.getStrokeWidth() / n;
    }
}
