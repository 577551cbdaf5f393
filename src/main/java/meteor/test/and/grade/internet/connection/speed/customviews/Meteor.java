/*
 * Draws an animated meteor: a ring at one end of the view with five streaks trailing from it,
 * whose lengths are re-randomized on a repeating timer. onMeasure records the size and derives the
 * ring radius. setValue turns a reading between 0 and maxValue into a streak reach and a tick
 * period. The handler-driven runnable started by startFlying starts one ValueAnimator per streak
 * on each tick and hands it to a MeteorUpdateListener along with that streak's index. onDraw reads
 * the shared lengths array, position, radius and paints, and uses horizontal streaks when the view
 * is wider than tall and vertical ones otherwise.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.animation.HsvGradient;
import app.animation2.MeteorUpdateListener;
import app.util3.DisplayUtils;
import shared.utils.drawing.helpers.DebugLog;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Fields are public, so outside code can change them between frames; onDraw reads radius and the
 * shader as last computed, so size-dependent values only refresh through onMeasure and
 * updateShader.
 */
public class Meteor extends View {
    // view dimensions and drawing state
    public int height = 0, width = 0;
    /**
     * Ring radius in px, set in onMeasure; setValue also uses it to derive startOffset.
     */
    public float radius;
    /**
     * Current length in px of each of the five streaks, in onDraw's drawing order; each tick's
     * animators start from these values.
     */
    public float[] lengths = new float[5];
    public Position position = Position.TOP;
    /**
     * Scratch coordinates reused for every streak in onDraw; they carry nothing between frames.
     */
    public float pointX;
    public float pointY;
    /**
     * Set only by setValue: trackLength is 80% of the longer side, startOffset is the ring
     * diameter, and travelDistance is the rest of the track scaled by the value; all stay 0 until
     * setValue runs on a measured view.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public int travelDistance, trackLength, startOffset;

    // gradient values
    public int defaultStartColor = Color.WHITE;
    public int defaultEndColor = Color.BLUE;
    /**
     * Stays 0 in edit mode, where no attributes are read, so the ring is drawn fully transparent
     * there.
     */
    public int startColor = 0;
    public int endColor = 0;
    /**
     * Last result of getShader; only fillPaint uses it, while the ring takes startColor directly.
     */
    public Shader shader;

    /**
     * Keeps startFlying from posting the runnable twice; stopFlying clears it.
     */
    public boolean running;

    /**
     * Given in dp here; the constructor scales it by display density before init applies it to
     * fillPaint.
     */
    public float dotSize = 2.5f;
    public float strokeWidth = 6f;

    /**
     * Taken only from a ColorDrawable background; any other background leaves 0, a fully
     * transparent color.
     */
    public int backgroundColor = 0;

    public Paint fillPaint;
    public Paint strokePaint;

    // setting paint values
    private void init() {
        // Runs at the end of the constructor, after the attributes have set startColor,
        // strokeWidth and dotSize, so the paints get the converted px values; random is usable
        // because field initializers run before the constructor body.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // drawLine uses this width as the streak thickness, with round caps, regardless of the
        // fill style.
        fillPaint.setStrokeWidth(dotSize);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(startColor);

        // Seeds each streak with 0 to 249 px, so the first frame already shows uneven streaks
        // before any animation.
        for (int i = 0; i < 5; i++) lengths[i] = random.nextInt(250);

        // API 21 and up load the platform cubic accelerate interpolator; older releases fall back
        // to AccelerateInterpolator.
        if (Build.VERSION.SDK_INT >= 21)
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
        else interpolator = new AccelerateInterpolator();
    }

    // enum for direction
    public enum Position {
        /**
         * The numeric values match the integers setPosition accepts and the cases in getShader's
         * switch.
         */
        TOP(0), BOTTOM(1), RIGHT(2), LEFT(3);

        public int value;

        Position(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init values
        if (!isInEditMode()) {
            // Attributes are read by index; the TypedArray is recycled in finally even if a read
            // throws. In edit mode this whole block is skipped and only init runs.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

            try {
                startColor = typedArray.getColor(0, defaultStartColor);
                endColor = typedArray.getColor(1, defaultEndColor);
                // setMaxValue takes any integer, but setValue divides by maxValue, so this
                // attribute must be positive.
                setMaxValue(typedArray.getInteger(5, 100));

                // convert dp to px
                strokeWidth = DisplayUtils.dpToPxFloat(context, strokeWidth);
                // Example: 2.5 at density 2.0 gives 5 px.
                dotSize *= context.getResources().getDisplayMetrics().density;

                // init background
                Drawable d = getBackground();
                if (d instanceof ColorDrawable) backgroundColor = ((ColorDrawable) d).getColor();

                // init position
                setPosition(typedArray.getInteger(8, 0));
            } finally {
                typedArray.recycle();
            }
        }

        init();
    }

    // setting gradient
    private Shader getShader() {
        Shader shader;
        // Builds a diagonal CLAMP gradient over the whole view from startColor to endColor: BOTTOM
        // runs from bottom-left to top-right, RIGHT from top-right to bottom-left, and TOP and
        // LEFT both from top-left to bottom-right. Before onMeasure the gradient has zero extent.
        switch (position.getValue()) {
            case 0:
                shader = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            case 1:
                shader = new LinearGradient(0, height, width, 0, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            case 2:
                shader = new LinearGradient(width, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            case 3:
                shader = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            default:
                // Reachable only if Position gains a value with no case here.
                throw new IllegalArgumentException("Position wrong");

        }
        return shader;
    }

    // setting position index
    private void setPosition(int position) {
        // Any integer other than 1, 2 or 3, including the attribute default 0, selects TOP.
        switch (position) {
            case 1:
                this.position = Position.BOTTOM;
                break;
            case 2:
                this.position = Position.RIGHT;
                break;
            case 3:
                this.position = Position.LEFT;
                break;
            default:
                this.position = Position.TOP;
                break;
        }
    }

    // setting the color
    @SuppressWarnings("unused")
    public void setColor(int color) {
        this.startColor = color;
        // Rebuilds the shader at once, but no redraw is requested here; the ring's color changes
        // at the next onDraw.
        updateShader();
    }

    // setting the gradient color
    @SuppressWarnings("unused")
    public void setGradientColor(int color) {
        this.endColor = color;
        updateShader();
    }

    @SuppressWarnings("FieldCanBeLocal")
    public Interpolator interpolator;
    public int animationDuration = 500;
    public int colorAnimationDuration = 900;
    public Random random = new Random();

    // animating color with HsvGradient
    public void animateColor(int color) {
        // Runs from the current startColor toward color over colorAnimationDuration, writing the
        // interpolated color into both gradient ends and rebuilding the shader on each frame.
        // Earlier color animations are not cancelled, so overlapping calls all keep writing.
        HsvGradient hsvGradient = new HsvGradient(this.startColor, color);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(colorAnimationDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startColor = hsvGradient.interpolate(valueAnimator.getAnimatedFraction());
                endColor = hsvGradient.interpolate(valueAnimator.getAnimatedFraction());
                updateShader();
            }
        });
        valueAnimator.start();
    }

    // updating shader
    public final void updateShader() {
        // fillPaint is created in init, so this must not run before init; onMeasure calls it after
        // storing the size so the gradient spans the view.
        shader = getShader();
        fillPaint.setShader(shader);
    }

    /**
     * Created during construction, so it posts to the looper of the thread that built the view.
     */
    public Handler handler = new Handler();

    // animation runnable
    public Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Until the view is measured, the runnable polls every 100 ms. After that, each tick
            // starts one animator per streak, from the streak's current length to a random target
            // in [startOffset, startOffset + travelDistance), and then reschedules itself after
            // animationDuration, so each tick's animators end as the next tick starts.
            if (height != 0 && width != 0) {
                // travelDistance stays 0 until setValue runs, and nextInt rejects a bound of 0, so
                // no animators start then; the loop still reposts at the current
                // animationDuration, 500 ms at first.
                if (travelDistance >= 1) {
                    for (int i = 0; i < 5; i++) {
                        int val = random.nextInt(travelDistance) + startOffset;
                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(lengths[i], val);
                        valueAnimator.setDuration(animationDuration);
                        valueAnimator.setInterpolator(interpolator);
                        valueAnimator.addUpdateListener(new MeteorUpdateListener(Meteor.this, i));
                        valueAnimator.start();
                    }
                }
                handler.postDelayed(this, animationDuration);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    // starting the animation loop
    public void startFlying() {
        // stopFlying clears running first, so every call removes any pending tick and posts a
        // fresh one, restarting the loop rather than doubling it.
        stopFlying();
        if (handler != null && !running) {
            running = true;
            handler.post(animationRunnable);
        }
    }

    // stopping the animation loop
    public void stopFlying() {
        if (handler != null && running && animationRunnable != null) {
            running = false;
            // Only the pending tick is removed; animators already started run to their end.
            handler.removeCallbacks(animationRunnable);
        }
    }

    public int maxValue = 100;

    public int getMaxValue() {
        return maxValue;
    }

    // setting the value of the animation's time and travel distance
    public void setValue(int val) {
        // Does nothing until onMeasure has set a size, so values passed before layout are dropped.
        // Example with maxValue 100, val 50, a 1000x200 view and radius 94: div 50,
        // animationDuration 150 ms, trackLength 800, startOffset 188, travelDistance 612 * 50 /
        // 100 = 306.
        if (height != 0 && width != 0) {
            if (val < 0) val = 0;
            if (val > maxValue) val = maxValue;

            // div is the value as a percentage, so ticks shorten from 200 ms at 0 to 100 ms at
            // maxValue.
            int div = val * 100 / maxValue;
            animationDuration = 200 - div;
            trackLength = (width <= height) ? height : width;
            // The compound assignment truncates the float product back to int.
            trackLength *= 0.8f;
            startOffset = (int) (radius * 2);

            travelDistance = (trackLength - startOffset);
            // Multiplying before dividing keeps integer precision; a val of 0 gives a
            // travelDistance of 0, so the runnable starts no animators.
            travelDistance *= val;
            travelDistance /= maxValue;
        }
    }

    // setting the maximum value
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    // setting the color animation duration
    @SuppressWarnings("unused")
    public void setColorAnimationTime(int time) {
        this.colorAnimationDuration = time;
    }

    // drawing on canvas
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing until measured. A wide view puts the ring at the left for LEFT and at the
        // right otherwise; a tall or square view puts it at the top for TOP and at the bottom
        // otherwise. Streaks 0 and 4 run along the two long edges, and streaks 1 to 3 start on the
        // ring.
        if (height != 0 && width != 0) {
            canvas.drawColor(backgroundColor);
            if (width > height) {
                if (position == Position.LEFT) {
                    pointX = radius;
                    pointY = fillPaint.getStrokeWidth();
                    canvas.drawLine(pointX + fillPaint.getStrokeWidth() * 1.5f, DebugLog.centerOffset(fillPaint, 2, pointY), pointX + fillPaint.getStrokeWidth() + lengths[0], DebugLog.centerOffset(fillPaint, 2, pointY), fillPaint);

                    // At angle 0 the streak starts at the ring's far point: with height 200 and
                    // radius 94 that is x 194, y 100. The ±34° streaks start above and below it;
                    // 34° gives about x 178, y 153.
                    pointX = (float) (height / 2 + radius * Math.cos(Math.toRadians(0)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));
                    canvas.drawLine(pointX, pointY, pointX + lengths[1], pointY, fillPaint);

                    pointX = (float) (height / 2 + radius * Math.cos(Math.toRadians(34)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));
                    canvas.drawLine(pointX, pointY, pointX + lengths[2], pointY, fillPaint);

                    pointX = (float) (height / 2 + radius * Math.cos(Math.toRadians(-34)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));
                    canvas.drawLine(pointX, pointY, pointX + lengths[3], pointY, fillPaint);

                    pointX = radius;
                    pointY = height - fillPaint.getStrokeWidth();
                    canvas.drawLine(pointX + fillPaint.getStrokeWidth() * 1.5f, DebugLog.edgeOffset(fillPaint, 2, pointY), pointX + fillPaint.getStrokeWidth() + lengths[4], DebugLog.edgeOffset(fillPaint, 2, pointY), fillPaint);

                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(startColor);
                    canvas.drawCircle(DebugLog.edgeOffset(strokePaint, 2, radius), height / 2, radius, strokePaint);
                } else {
                    pointX = DebugLog.centerOffset(fillPaint, 2, width - radius);
                    pointY = (float) (fillPaint.getStrokeWidth() / 2);
                    canvas.drawLine(pointX, pointY, pointX - lengths[0], pointY, fillPaint);

                    // Mirrors the LEFT case by measuring x back from the right edge, so the middle
                    // streak starts at the ring's leftmost point and the streaks extend toward
                    // smaller x.
                    pointX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(0)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));
                    canvas.drawLine(pointX, pointY, pointX - lengths[1], pointY, fillPaint);

                    pointX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(-34)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));
                    canvas.drawLine(pointX, pointY, pointX - lengths[2], pointY, fillPaint);

                    pointX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(34)));
                    pointY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));
                    canvas.drawLine(pointX, pointY, pointX - lengths[3], pointY, fillPaint);

                    pointX = DebugLog.centerOffset(fillPaint, 2, width - radius);
                    pointY = height - fillPaint.getStrokeWidth();
                    canvas.drawLine(pointX, DebugLog.edgeOffset(fillPaint, 2, pointY), pointX - lengths[4], DebugLog.edgeOffset(fillPaint, 2, pointY), fillPaint);

                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(startColor);
                    canvas.drawCircle(DebugLog.centerOffset(strokePaint, 2, width - radius), height / 2, radius, strokePaint);
                }
            } else {
                if (position == Position.TOP) {
                    pointX = 0f;
                    pointY = width / 2;
                    canvas.drawLine(DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY), DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY) + lengths[0], fillPaint);

                    // cos 90° is 0, so this streak starts at the ring's lowest point (width/2,
                    // width/2 + radius); 90 ± 32.5° place the other two on the lower arc on either
                    // side.
                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, pointY), pointX, DebugLog.centerOffset(fillPaint, 4, pointY) + lengths[1], fillPaint);

                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90 - 32.5)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90 - 32.5)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, pointY), pointX, DebugLog.centerOffset(fillPaint, 4, pointY) + lengths[2], fillPaint);

                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90 + 32.5)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90 + 32.5)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, pointY), pointX, DebugLog.centerOffset(fillPaint, 4, pointY) + lengths[3], fillPaint);

                    pointX = width - fillPaint.getStrokeWidth();
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));
                    canvas.drawLine(DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY), DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY) + lengths[4], fillPaint);

                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(startColor);
                    canvas.drawCircle(width / 2, DebugLog.edgeOffset(strokePaint, 2, radius), radius, strokePaint);
                } else {
                    // Mirrors the TOP case by measuring y back from the bottom as height - pointY
                    // and subtracting the lengths, so the streaks grow upward.
                    pointX = 0f;
                    pointY = (float) (height - width / 2);
                    canvas.drawLine(DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY), DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, pointY) - lengths[0], fillPaint);

                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY), pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY) - lengths[1], fillPaint);

                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90 - 32.5)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90 - 32.5)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY), pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY) - lengths[2], fillPaint);

                    pointX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90 + 32.5)));
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90 + 32.5)));
                    canvas.drawLine(pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY), pointX, DebugLog.centerOffset(fillPaint, 4, height - pointY) - lengths[3], fillPaint);

                    pointX = width - fillPaint.getStrokeWidth();
                    pointY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));
                    canvas.drawLine(DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, height - pointY), DebugLog.edgeOffset(fillPaint, 2, pointX), DebugLog.centerOffset(fillPaint, 4, height - pointY) - lengths[4], fillPaint);

                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(startColor);
                    canvas.drawCircle(width / 2, DebugLog.centerOffset(strokePaint, 2, height - radius), radius, strokePaint);
                }

            }
        }
    }

    // updating the values depending on chosen dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the measure mode, so wrap_content gets the full available
        // size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Half the shorter side minus half the ring stroke keeps the stroke inside the view; a
        // height of 200 and a strokeWidth of 12 give 100 - 6 = 94. height / 2 is integer division
        // before the float subtraction.
        if (width > height) radius = height / 2 - strokeWidth / 2;
        else radius = width / 2 - strokeWidth / 2;

        // The shader depends on the new size and is rebuilt on every measure pass; setValue is not
        // rerun, so the travel values keep the size they were computed with.
        updateShader();
        invalidate();
    }
}
