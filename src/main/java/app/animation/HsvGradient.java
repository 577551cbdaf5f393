package app.animation;

import android.graphics.Color;

public class HsvGradient {

    public final int startColor, endColor;
    public final float[] startHsv, endHsv;

    /**
     * Gradient object from start to end colour using HSV colour space.
     * @param startColor the start integer colour.
     * @param endColor the end integer colour.
     */
    public HsvGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;

        float[] startCylindrical = new float[3];
        Color.colorToHSV(startColor, startCylindrical);
        startHsv = toCartesian(startCylindrical);

        float[] endCylindrical = new float[3];
        Color.colorToHSV(endColor, endCylindrical);
        endHsv = toCartesian(endCylindrical);
    }

    /**
     * Maps hue/saturation from polar form onto a plane: x = s·cos(h), y = s·sin(h), value
     * unchanged. Example: h=90, s=1 gives (0, 1).
     */
    public static float[] toCartesian(float[] cylindricalHsv) {
        float[] cartesianHsv = new float[3];
        double rad = cylindricalHsv[0] * Math.PI / 180;
        cartesianHsv[0] = cylindricalHsv[1] * (float) Math.cos(rad);
        cartesianHsv[1] = cylindricalHsv[1] * (float) Math.sin(rad);
        cartesianHsv[2] = cylindricalHsv[2];
        return cartesianHsv;
    }

    /**
     * Interpolate a colour using its location in the gradient.
     * 0 &lt;= ratio &lt;= 1
     * @param ratio the ratio along the gradient.
     * @return the interpolated colour.
     */
    public int interpolate(float ratio) {

        // Ratios outside 0..1 are clamped to the exact input colours, skipping the round trip
        // through HSV.
        if(ratio <= 0) return startColor;
        if(ratio >= 1) return endColor;

        // Blending in the plane takes the short way round the hue circle and passes near grey
        // instead of sweeping through unrelated hues.
        float[] cart = {
                startHsv[0] + ratio * (endHsv[0] - startHsv[0]),
                startHsv[1] + ratio * (endHsv[1] - startHsv[1]),
                startHsv[2] + ratio * (endHsv[2] - startHsv[2])
        };

        float[] res = new float[3];
        res[1] = (float) Math.sqrt(cart[0] * cart[0] + cart[1] * cart[1]);
        // Below a saturation of 0.001 the hue is meaningless, so it is forced to 0 to avoid an
        // unstable atan2 result.
        res[0] = res[1] < 1/1000f ? 0 : (float) (Math.atan2(cart[1] / res[1], cart[0] / res[1]) * 180 / Math.PI);
        // atan2 returns -180..180; hues must be in 0..360, so -90 becomes 270.
        if(res[0] < 0) res[0] += 360;
        res[2] = cart[2];
        return Color.HSVToColor(res);
    }
}
