/*
 * Custom-drawn on/off toggle made of a text label, a rounded track and a thumb; the track is two
 * circles joined by a rectangle, and the thumb slides between the two circle centres. onMeasure
 * derives every geometry value from the height and the longest label, and onDraw paints from those
 * fields. setChecked animates thumbPosition between the two centres, so nothing is drawn and no
 * animation runs until the view has been measured. Touches end in toggle(), which goes through
 * setChecked, while the label setters reselect the longest label and request a new layout.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.CompoundButton;

import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class Switch extends View implements View.OnTouchListener, Checkable {
    public static final int DEFAULT_COLOR = Color.parseColor("#26C6DA");

    /**
     * Pixel geometry filled in by onMeasure; the fields stay 0 until the first measure, and onDraw
     * and setChecked use that as their not-yet-measured test.
     */
    public float viewWidth = 0,
            viewHeight = 0,
            margin = 0,
            radius = 0,
            innerRadius = 0,
            glowRadius = 0;

    public Paint paint;
    public Path path;

    public int textColor = Color.WHITE,
            switchOffColor = Color.LTGRAY,
            circleOffColor = Color.WHITE,
            switchOnColor = Color.LTGRAY,
            circleOnColor = DEFAULT_COLOR,
            borderColor = Color.WHITE;

    /**
     * The label setters in the constructor replace these, except in the layout editor.
     */
    public String labelOn = " " + "ON", labelOff = "OFF",
            longestLabel = labelOff;

    public float trackStart = 0;

    public boolean checked = false;

    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public String currentLabel = labelOff;
    /**
     * x coordinate of the thumb centre, written by onMeasure and, during a toggle, by the
     * animator.
     */
    public float thumbPosition = 0;

    public Rect longestLabelBounds, currentLabelBounds;

    public Interpolator interpolator;
    public ValueAnimator animator;

    /**
     * Divisor for the track half-height; onDraw shows the thumb shadow and the on thumb color only
     * while it equals 1.5.
     */
    public float ratio = 1.5f;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        longestLabelBounds = new Rect();
        currentLabelBounds = new Rect();

        if (!isInEditMode()) {
            final int[] states =
                    new int[]{android.R.attr.checked, android.R.attr.textOn, android.R.attr.textOff};
            TypedArray a = context.obtainStyledAttributes(attrs, states);

            // Styled attributes are read only outside the layout editor; a missing label falls
            // back to a string resource inside its setter.
            checked = a.getBoolean(0, false);
            setLabelSwitchOn(a.getString(1));
            setLabelSwitchOff(a.getString(2));

            TypedArray styledAttrs =
                    context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

            try {
                setColorText(styledAttrs.getColor(20, Color.WHITE));
                setColorBorder(styledAttrs.getColor(17, Color.WHITE));
                setColorCircleOff(styledAttrs.getColor(15, Color.WHITE));
                setColorCircleOn(
                        styledAttrs.getColor(16, DEFAULT_COLOR));
                setColorSwitchOff(
                        styledAttrs.getColor(18, Color.LTGRAY));
                setColorSwitchOn(
                        styledAttrs.getColor(19, Color.LTGRAY));
            } finally {
                styledAttrs.recycle();
            }
        }

        currentLabel = checked ? labelOn : labelOff;

        setOnTouchListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator =
                    AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        } else {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public final void selectLongestLabel() {
        if (labelOn == null || labelOff == null) return;

        // Compares character counts, not pixel widths, and on a tie labelOff wins. requestLayout
        // makes onMeasure recompute the label bounds and the width.
        longestLabel = labelOn.length() > labelOff.length() ? labelOn : labelOff;

        requestLayout();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (viewWidth == 0 && viewHeight == 0) {
            return;
        }

        paint.setColor(textColor);

        // x = longest width minus current width right-aligns the current label against the longest
        // label's right edge, so the track never shifts when the text changes; y centres the text
        // by the longest label's height.
        canvas.drawText(currentLabel, longestLabelBounds.width() -
                currentLabelBounds.width() + 1, viewHeight / 2 + longestLabelBounds.height() / 2, paint);

        // Example with height 100 and a 60 px label: margin 10 and radius 40 put the cap centres
        // at 60+40+30 = 130 and 60+40+75 = 175, each with half-height 40/1.5 ≈ 26.7.
        trackStart = longestLabelBounds.width() + radius;

        paint.setColor(borderColor);

        // The border is the same track shape drawn 3 px larger on every side, underneath the fill.
        canvas.drawCircle(trackStart + radius * .75f, viewHeight / 2, radius / ratio + 3, paint);
        canvas.drawCircle(trackStart + radius * 2.5f * .75f, viewHeight / 2, radius / ratio + 3, paint);

        path.moveTo(trackStart + radius * .75f, viewHeight / 2 - radius / ratio - 3);
        path.lineTo(trackStart + radius * 2.5f * .75f, viewHeight / 2 - radius / ratio - 3);
        path.lineTo(trackStart + radius * 2.5f * .75f, viewHeight / 2 + radius / ratio + 3);
        path.lineTo(trackStart + radius * .75f, viewHeight / 2 + radius / ratio + 3);
        path.close();

        canvas.drawPath(path, paint);

        // path is reused for both shapes, so it is reset after each draw; otherwise the next shape
        // would append to the old one.
        path.reset();

        paint.setColor(checked ? switchOnColor : switchOffColor);

        canvas.drawCircle(trackStart + radius * .75f, viewHeight / 2, radius / ratio, paint);
        canvas.drawCircle(trackStart + radius * 2.5f * .75f, viewHeight / 2, radius / ratio, paint);

        paint.setColor(checked ? switchOnColor : switchOffColor);

        path.moveTo(trackStart + radius * .75f, viewHeight / 2 - radius / ratio);
        path.lineTo(trackStart + radius * 2.5f * .75f, viewHeight / 2 - radius / ratio);
        path.lineTo(trackStart + radius * 2.5f * .75f, viewHeight / 2 + radius / ratio);
        path.lineTo(trackStart + radius * .75f, viewHeight / 2 + radius / ratio);
        path.close();

        canvas.drawPath(path, paint);

        path.reset();

        paint.setStyle(Paint.Style.FILL);

        // The shadow is a radial gradient from black to transparent, centred on the thumb but
        // drawn as a circle shifted down by glowRadius - innerRadius. The shader is cleared
        // afterwards so the thumb gets a flat color.
        if (ratio == 1.5f) {
            if (glowRadius > 0) {
                paint.setShader(
                        new RadialGradient(thumbPosition, viewHeight / 2, glowRadius, Color.BLACK, 0x00000000,
                                Shader.TileMode.CLAMP));
            }

            canvas.drawCircle(thumbPosition, glowRadius - innerRadius + viewHeight / 2, glowRadius, paint);

            paint.setShader(null);
        }

        paint.setColor(checked && ratio == 1.5f ? circleOnColor : circleOffColor);

        canvas.drawCircle(thumbPosition, viewHeight / 2, radius - radius / 7.5f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Size comes straight from the specs whatever their mode, with height capped at 40 dp.
        // Text size is set only outside the editor, before the label bounds are measured.
        float maxHeight = DisplayUtils.dpToPx(getContext(), 40);
        if (viewHeight > maxHeight) viewHeight = maxHeight;

        if (!isInEditMode()) {
            Resources r = Application.getInstance().getResources();
            int textSize = r.getDimensionPixelSize(R.dimen.body);

            paint.setTextSize(textSize);
        }

        paint.getTextBounds(longestLabel, 0, longestLabel.length(), longestLabelBounds);
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

        paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 5));
        paint.setStyle(Paint.Style.FILL);

        margin = viewHeight / 10;
        radius = viewHeight / 2 - margin;

        // Same formula as the target in setChecked, so the thumb rests on the right cap centre
        // when checked and on the left one otherwise.
        thumbPosition = longestLabelBounds.width() + radius + (checked ? radius * 2.5f : radius) * .75f;

        innerRadius = radius - radius / 7.5f;
        glowRadius = innerRadius * 1.1f;

        // Width is the label plus 4 radii: in the example, 60 + 160 = 220, which leaves room past
        // the border's right edge at about 204.7. setMeasuredDimension fixes the final size.
        viewWidth = longestLabelBounds.width() + radius * 4;

        super.onMeasure((int) viewWidth, (int) viewHeight);
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed, but only ACTION_UP acts: it runs any click listener and then
        // toggles.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            super.callOnClick();

            toggle();
        }

        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;

        currentLabel = checked ? labelOn : labelOff;

        // Bounds are refreshed even before measure, so onDraw aligns the new label once layout
        // happens.
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

        // Before the first measure only the state and the label change; the listener is not
        // called, and onMeasure places the thumb instead.
        if (viewWidth == 0 && viewHeight == 0) return;

        if (onCheckedChangeListener != null) {
            // The listener receives null as the button and is called on every setChecked after
            // measure, even when the state is unchanged.
            onCheckedChangeListener.onCheckedChanged(null, this.checked);
        }

        // Cancelling a running animation and restarting from the current thumbPosition lets a
        // quick second toggle reverse from mid-track.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        float targetPosition = longestLabelBounds.width() + radius +
                (this.checked ? radius * 2.5f : radius) * .75f;

        animator = ValueAnimator.ofFloat(thumbPosition, targetPosition);
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();

                postInvalidate();
            }
        });
        animator.start();
    }

    /**
     * Each color setter stores the value and schedules a redraw with postInvalidate.
     */
    public void setColorBorder(int color) {
        this.borderColor = color;
        postInvalidate();
    }

    public void setColorCircleOff(int color) {
        this.circleOffColor = color;
        postInvalidate();
    }

    public void setColorCircleOn(int color) {
        this.circleOnColor = color;
        postInvalidate();
    }

    public void setColorSwitchOff(int color) {
        this.switchOffColor = color;
        postInvalidate();
    }

    public void setColorSwitchOn(int color) {
        this.switchOnColor = color;
        postInvalidate();
    }

    public void setColorText(int color) {
        this.textColor = color;
        postInvalidate();
    }

    /**
     * A null or empty label falls back to the off string resource; either way the longest label is
     * reselected.
     */
    public void setLabelSwitchOff(String labelOff) {
        if (labelOff == null || labelOff.isEmpty()) {
            this.labelOff = getResources().getString(R.string.off);
        } else {
            this.labelOff = labelOff;
        }

        selectLongestLabel();
    }

    public void setLabelSwitchOn(String labelOn) {
        if (labelOn == null || labelOn.isEmpty()) {
            this.labelOn = getResources().getString(R.string.on);
        } else {
            this.labelOn = labelOn;
        }

        selectLongestLabel();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void toggle() {
        setChecked(!checked);
    }
}
