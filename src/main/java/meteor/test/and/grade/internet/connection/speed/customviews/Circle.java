/*
 * Draws a circular gauge: a thin full ring, a thicker arc swept clockwise from the top, and
 * optional label, value and unit text. The arc length is kept in currentValue as degrees from
 * valueToAngle, while rawValue holds the number printed as text. onMeasure must run before
 * anything is drawn, because it sets viewWidth, viewHeight and radius; until then onDraw returns
 * early. animateValueTo animates the arc toward a new angle, setValue jumps there at once, and in
 * inverted mode smaller inputs give a longer arc.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import app.util2.AppContext;

import app.animation.HsvGradient;
import app.animation2.CircleUpdateListener;
import app.util3.DisplayUtils;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;

public class Circle extends View {
    public float viewHeight = 0;
    public float viewWidth = 0;

    public int color = Color.WHITE;
    public int textColor = Color.WHITE;
    /**
     * Sweep of the arc in degrees as returned by valueToAngle, not the input value itself.
     */
    public float currentValue = 0;
    /**
     * Number printed as text; negative prints a dash, and near zero in inverted mode prints
     * infinity or 0.0.
     */
    public float rawValue;
    public float minValue = 0;
    public float maxValue = 360;
    public int valueTextSize = 26;
    public int labelTextSize = 16;
    public int unitTextSize = 12;
    /**
     * In inverted mode, animateValueTo fills the whole ring for inputs at or below this.
     */
    public float maxAwesomePingValue = 100;
    public boolean showInvertedValue = false;
    public float radius = 0;

    public float strokeWidth = 5;
    /**
     * Derived from the 5 px default (20 and 10); outside edit mode the constructor replaces all
     * three with dp-based sizes.
     */
    public float arcStrokeWidth = strokeWidth * 4;
    public float padding = strokeWidth * 2;

    public Paint ringPaint;
    public Paint textPaint;

    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    public String unit = "";
    public String valueText;
    public String label = "";
    public boolean showValueLabel = true;

    public Interpolator interpolator;
    public ValueAnimator valueAnimator;

    public int labelTopOffset = 8;
    public int valueLabelOffset = 20;


    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index; in the layout editor none are read and the field defaults
        // stay.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
        if (!isInEditMode()) {
            try {
                setColor(typedArray.getColor(0, Color.WHITE));
                setTextColor(typedArray.getColor(21, Color.WHITE));
                // The minimum is checked against the default maximum of 360 before the XML maximum
                // is applied, so an XML minimum above 360 throws here.
                setMinValue(typedArray.getInteger(6, 0));
                setMaxValue(typedArray.getInteger(5, 360));
                setUnit(typedArray.getString(26));
                // Initial arc angle, converted using the limits just read.
                currentValue = valueToAngle(typedArray.getInteger(27, 0));
                valueTextSize = typedArray.getDimensionPixelSize(24, DisplayUtils.dpToPx(context, 26));
                labelTextSize = typedArray.getDimensionPixelSize(22, DisplayUtils.dpToPx(context, 16));
                unitTextSize = typedArray.getDimensionPixelSize(23, DisplayUtils.dpToPx(context, 12));
                strokeWidth = DisplayUtils.dpToPx(context, 1);
                arcStrokeWidth = DisplayUtils.dpToPx(context, 8);
                padding = DisplayUtils.dpToPx(context, 4);
                label = typedArray.getString(2);
                showValueLabel = typedArray.getBoolean(12, true);
                showInvertedValue = typedArray.getBoolean(10, false);
                labelTopOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);

                // A missing, empty or unparsable pattern falls back to one decimal place, e.g.
                // 12.345 prints as 12.3.
                final String formatString = typedArray.getString(7);
                if (formatString != null && !formatString.isEmpty()) {
                    try {
                        numberFormat = new DecimalFormat(typedArray.getString(7));
                    } catch (Exception e) {
                        AppContext.logError("Circle", e);
                        numberFormat = new DecimalFormat("0.0");
                    }
                } else {
                    numberFormat = new DecimalFormat("0.0");
                }
            } finally {
                typedArray.recycle();
            }
        }

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(color);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(valueTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Both branches give an anticipate-overshoot curve, so the arc dips back before moving and
        // swings past its target before settling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    public int colorChangeAnimationTime = 900;

    /**
     * Fades the ring color to targetColor over duration ms by feeding the animated fraction 0..1
     * to the gradient and applying each result through setColor, which repaints. Returns at once
     * if the color already matches; each call starts its own animator that is not stored, so
     * overlapping calls both keep setting the color.
     */
    public void animateColorTo(final int targetColor, int duration) {
        if (color == targetColor) {
            return;
        }

        final HsvGradient gradient = new HsvGradient(color, targetColor);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int updatedColor = gradient.interpolate(fraction);
                setColor(updatedColor);
            }
        });
        valueAnimator.start();
    }

    /**
     * Maps an input to a target angle and animates the arc there from currentValue over 950 ms.
     * Negative inputs are ignored unless inverted. Inverted traces with maxValue 360 and
     * maxAwesomePingValue 100: 50 fills the full 360; 200 gives 360 - 200 + 100 = 260; 0 becomes
     * 100000 with rawValue 0, which then falls below zero and ends at 2.
     */
    public void animateValueTo(float targetValue) {
        if (targetValue < 0 && !showInvertedValue) {
            return;
        }

        rawValue = targetValue;

        if (rawValue <= 0 && showInvertedValue) {
            targetValue = 100000;
            rawValue = 0;
        }

        float value = targetValue;

        // inverted mode: smaller values fill more of the ring
        if (showInvertedValue) {
            targetValue = maxValue - targetValue;
        }

        // Any result at or below zero becomes 2 so a small sliver of arc stays visible.
        if (targetValue <= 0) {
            targetValue = 2;
        } else if (showInvertedValue && value > maxAwesomePingValue) {
            targetValue = maxValue - value + maxAwesomePingValue;
        } else if (showInvertedValue) {
            targetValue = maxValue;
        }

        targetValue = valueToAngle(targetValue);

        // Stops an animation still in progress so only one animator drives the arc at a time.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
            valueAnimator.cancel();
        }

        valueAnimator = ValueAnimator.ofFloat(currentValue, targetValue);
        valueAnimator.setDuration(950);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new CircleUpdateListener(this, null));
        valueAnimator.start();
    }

    /**
     * Clamps to 0, then to maxValue, then to minValue, and scales by 360 over the range: with min
     * 0 and max 100, an input of 25 gives 90 degrees. A zero range is treated as 1 to avoid
     * dividing by zero.
     */
    public final float valueToAngle(float value) {
        if (value < 0) {
            value = 0;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        if (value < minValue) {
            value = minValue;
        }
        float valueRange = maxValue - minValue;
        if (valueRange == 0) {
            valueRange = 1;
        }
        return (360 * value) / valueRange;
    }

    public int getColor() {
        return color;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Outer edge of the arc, e.g. radius 100 with an 8 px arc stroke gives 104.
     */
    public float getRadius() {
        return arcStrokeWidth / 2 + radius;
    }

    public String getUnit() {
        return unit;
    }

    public float getValue() {
        return currentValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }

        // Thin full ring drawn with strokeWidth, inset by padding.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - padding, ringPaint);

        // ringPaint is shared, so it is widened for the arc and restored afterwards for the next
        // frame's ring.
        ringPaint.setStrokeWidth(arcStrokeWidth);

        RectF rect = new RectF((viewWidth / 2 - radius) + padding,
                (viewHeight / 2 - radius) + padding,
                (viewWidth / 2 + radius) - padding,
                (viewHeight / 2 + radius) - padding);

        // Starts at -90 degrees, the top, and sweeps clockwise; a sweep of 0 or less is drawn as 1
        // degree.
        canvas.drawArc(rect, -90, currentValue <= 0 ? 1 : currentValue, false, ringPaint);//less than 0 will no draw

        ringPaint.setStrokeWidth(strokeWidth);

        if (label != null && !label.isEmpty()) {
            textPaint.setTextSize(labelTextSize);
            // Baseline near the top edge at padding plus labelTopOffset.
            canvas.drawText(label, viewWidth / 2, padding + labelTopOffset, textPaint);
        }

        if (showValueLabel) {
            textPaint.setTextSize(valueTextSize);

            if (rawValue < 0) {
                valueText = "-";
            } else if (showInvertedValue && rawValue > -0.1f && rawValue < 0.1f) {
                // The first draw, while valueText is still null, shows infinity; later draws show
                // 0.0.
                valueText = valueText == null ? "\u221e" : "0.0";
            } else {
                valueText = numberFormat.format(rawValue);
            }

            // Baseline just below the center; the unit goes valueLabelOffset further down in its
            // smaller size.
            canvas.drawText(valueText, viewWidth / 2, viewHeight / 2 + padding, textPaint);

            textPaint.setTextSize(unitTextSize);
            if (unit != null) {
                canvas.drawText(unit, viewWidth / 2, viewHeight / 2 + padding + valueLabelOffset, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full spec sizes regardless of mode. Wider than tall uses half the height, e.g.
        // 300x200 gives 100; otherwise half the width minus padding and 15 dp, e.g. 200 px wide at
        // density 2 gives 100 - 8 - 30 = 62.
        final float x = MeasureSpec.getSize(widthMeasureSpec);
        final float y = MeasureSpec.getSize(heightMeasureSpec);

        viewWidth = x;
        viewHeight = y;

        //calculate the radius from the width or height depending on which is larger
        if (x > y) {
            radius = y / 2;
        } else {
            radius = x / 2 - padding - DisplayUtils.dpToPx(getContext(), 15);
        }

        postInvalidate();

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    /**
     * The constructor calls this before ringPaint exists, hence the guard; the paint takes color
     * when it is created.
     */
    public void setColor(int color) {
        this.color = color;
        if (ringPaint != null) {
            ringPaint.setColor(color);
            postInvalidate();
        }
    }

    public void setColorChangeAnimationTime(int millis) {
        this.colorChangeAnimationTime = millis;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxAwesomePingValue(float value) {
        this.maxAwesomePingValue = value;
    }

    /**
     * Must be non-negative and strictly above minValue, so the range never becomes zero or
     * negative.
     */
    public void setMaxValue(float value) {
        if (value < 0) {
            throw new IllegalArgumentException("maxValue: " + value + " < 0");
        }
        if (value < minValue) {
            throw new IllegalArgumentException("maxValue: " + value + " + < mMinValue: " + minValue);
        }
        if (value == minValue) {
            throw new IllegalArgumentException("maxValue" + value + " == mMinValue: " + minValue);
        }
        maxValue = value;
    }

    /**
     * Must stay strictly below maxValue; to move the range upward, raise maxValue first.
     */
    public void setMinValue(float minValue) {
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue: " + minValue + " < 0");
        }
        if (minValue > maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " > mMaxValue: " + maxValue);
        }
        if (minValue == maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " == mMaxValue: " + maxValue);
        }
        this.minValue = minValue;
    }

    public void setNumberFormat(Format numberFormat) {
        // Any Format that is not a DecimalFormat fails this cast with ClassCastException.
        this.numberFormat = (DecimalFormat) numberFormat;
    }

    public void setShowInvertedValue(boolean showAwesomePing) {
        this.showInvertedValue = showAwesomePing;
    }

    public void setShowValueLabel(boolean showValueLabel) {
        this.showValueLabel = showValueLabel;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Sets the arc at once without animation and ignores negative inputs. In inverted mode the
     * angle comes from maxValue minus the input, e.g. 60 of 360 gives 300 degrees, without
     * animateValueTo's full-ring and minimum-sliver rules.
     */
    public void setValue(float value) {
        if (value < 0) {
            return;
        }
        rawValue = value;
        if (showInvertedValue) {
            value = maxValue - value;
        }
        currentValue = valueToAngle(value);

        postInvalidate();
    }
}
