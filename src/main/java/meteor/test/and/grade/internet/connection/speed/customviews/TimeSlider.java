/*
 * Draws a horizontal time-range slider with one stop per label, a highlighted segment from the
 * first stop to a movable thumb, and the labels under the stops. The constructor reads the labels
 * and colors, onMeasure lays out stopPositions and thumbX from the measured size, and onDraw
 * paints from those fields. A tap ends in selectIndex, which chains three 110 ms animations: the
 * knob shrinks, the thumb slides to the chosen stop, and the knob grows back. When the last
 * animation ends, the listener's time range is updated and its history reloaded. Until onMeasure
 * has run, width and height are zero, so drawing and animation are skipped.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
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

import app.util2.AppContext;

import app.grade.ui.HistoryFragment;
import app.callback.TimeSliderListener;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class TimeSlider extends View implements View.OnTouchListener {
	public float height = 0;
	public float width = 0;
	public int lineColor = Color.WHITE;
	public int foregroundColor = Color.parseColor("#FF213453");
	public int circleRadius = 0;
	/** all the elements should be padded to leave some space between stopPositions[0] and view edge. */
	public int padding = 0;
	public Rect textBounds = new Rect();
	public float touchX = 0;
	public int largeTextSize = 14;
	public int smallTextSize = 10;
	public static final CharSequence[] DEFAULT_LABELS = new String[] { "Today", "1 week", "1 month", "3 months" };
	public CharSequence[] labels = DEFAULT_LABELS;
	public int selectedIndex = 0;
	public static final int DEFAULT_FOREGROUND_COLOR = Color.parseColor("#FF213453");
	public Paint paint;
	public PointF[] stopPositions;
	/**
	 * Current x of the thumb in pixels; the animation moves it, and onMeasure and setValue set it
	 * directly.
	 */
	public float thumbX = 0;
	public ValueAnimator rippleAnimator;
	public ValueAnimator thumbAnimator;
	/**
	 * Amount subtracted from the selected knob's radius, animated between 0 and padding -
	 * circleRadius.
	 */
	public float rippleRadius = 0;
	public Interpolator interpolator;
	/**
	 * Backs isEnabled/setEnabled in place of View's own enabled state; onTouch reads it.
	 */
	public boolean sliderEnabled = true;
	public TimeSliderListener valueChangeListener;
	
	public TimeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Labels come from android:entries, or DEFAULT_LABELS when that is missing; stopPositions
		// is sized from them.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
		try {
			CharSequence[] entries = a.getTextArray(0);
			if (entries != null) labels = entries;
			stopPositions = new PointF[labels.length];
		} catch (Exception e) {
			AppContext.logError("TimeSlider", e);
		} finally {
			a.recycle();
		}
		// Reads the line color, foreground color and starting index; setValue here only stores the
		// index, because width is still zero and thumbX is placed later in onMeasure.
		a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
		try {
			setColor(a.getColor(13, Color.WHITE));
			setForegroundColor(a.getColor(14, DEFAULT_FOREGROUND_COLOR));
			setValue(a.getInteger(27, 0));
		} finally {
			a.recycle();
		}

		setOnTouchListener(this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 3));
		paint.setColor(lineColor);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
		} else {
			interpolator = new AccelerateDecelerateInterpolator();
		}

	}
	
	/**
	 * Returns at once for the current index or an out-of-range one. Before layout, it only records
	 * the index. Each later animation is built in the end callback of the one before, so the steps
	 * run strictly in order.
	 */
	public void selectIndex(final int index) {
		if(!isValidIndex(index)) return;
		this.selectedIndex = index;
		if (height == 0 && width == 0) return;
		// With padding 36 and circleRadius 21 pixels, rippleRadius runs 0 to 15, so the knob drawn
		// with radius padding - rippleRadius shrinks from 36 to 21, the size of a plain stop.
		rippleAnimator = ValueAnimator.ofFloat(0, padding - circleRadius);
		rippleAnimator.setDuration(110);
		rippleAnimator.setInterpolator(interpolator);
		rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				rippleRadius = (Float) valueAnimator.getAnimatedValue();
				postInvalidate();
			}
		});
		rippleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				// Starts from the thumb's current x, so the slide continues from wherever the
				// thumb is.
				thumbAnimator = ValueAnimator.ofFloat(thumbX, stopPositions[index].x);
				thumbAnimator.setDuration(110);
				thumbAnimator.setInterpolator(interpolator);
				thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						thumbX = (Float) animator.getAnimatedValue();
						postInvalidate();
					}
				});
				thumbAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						postInvalidate();
						rippleAnimator = ValueAnimator.ofFloat(padding - circleRadius, 0);
						rippleAnimator.setDuration(110);
						rippleAnimator.setInterpolator(interpolator);
						rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								rippleRadius = (Float) valueAnimator.getAnimatedValue();
								postInvalidate();
							}
						});
						rippleAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animator) {
								super.onAnimationEnd(animator);
								if(valueChangeListener!=null) {
									int value = selectedIndex;
									// The listener is cast to HistoryFragment; the history reloads
									// only when its timeRange differs from the final
									// selectedIndex.
									HistoryFragment fragment = (HistoryFragment) valueChangeListener;
									if (fragment.timeRange != value) {
										fragment.timeRange = value;
										fragment.loadHistory();
									}
								}
							}
						});
						rippleAnimator.start();
					}
				});
				thumbAnimator.start();
			}
		});
		rippleAnimator.start();
	}
	
	/**
	 * Returns false for the index already selected, so a repeated tap or setValue with the same
	 * index does nothing.
	 */
	public final boolean isValidIndex(int index) {
		if(selectedIndex == index) {
			return false;
		}
		if(index < 0 || index > stopPositions.length - 1) {
			return false;
		}
		return true;
	}
	
	public int getValue() {
		return selectedIndex;
	}
	
	@Override
	public boolean isEnabled() {
		return sliderEnabled;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (height == 0 || width == 0) {
			return;
		}
		paint.setColor(foregroundColor);
		paint.setStyle(Paint.Style.STROKE);

		// Background track between the first and last stop centres, at the stops' common y.
		canvas.drawLine(
			padding * 2, 
			padding + circleRadius, 
			width - padding * 2, 
			padding + circleRadius, 
			paint);
		paint.setColor(foregroundColor);
		paint.setStyle(Paint.Style.FILL);

		for (int i = 0;i < stopPositions.length;i++) {
			canvas.drawCircle(
				stopPositions[i].x,
				stopPositions[i].y,
				circleRadius,
				paint);
		}

		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		// Highlighted segment from the first stop to the thumb's current x, drawn over the
		// background track.
		canvas.drawLine(
			stopPositions[0].x,
			stopPositions[0].y,
			thumbX,
			stopPositions[selectedIndex].y,
			paint);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		// The halo and the large knob are drawn only once the thumb is within half a pixel of the
		// selected stop, that is, not while it is sliding.
		if (stopPositions[selectedIndex].x >= thumbX - 0.5f && stopPositions[selectedIndex].x <= thumbX + 0.5f) {
			paint.setShader(
				new RadialGradient(
					stopPositions[selectedIndex].x,
					stopPositions[selectedIndex].y - padding + padding * 1.1f,
					padding * 1.1f - rippleRadius,
					Color.BLACK,
					Color.TRANSPARENT,
					Shader.TileMode.CLAMP));
			canvas.drawCircle(
				stopPositions[selectedIndex].x,
				stopPositions[selectedIndex].y - padding + padding * 1.1f,
				padding * 1.1f - rippleRadius,
				paint);
			paint.setShader(null);
		}
		// Stops at or left of the thumb are refilled in the line color, so they look passed.
		for (int i = 0;i < stopPositions.length;i++) {
			if (stopPositions[i].x <= thumbX) {
				canvas.drawCircle(
					stopPositions[i].x,
					stopPositions[i].y,
					circleRadius,
					paint);
			}
		}
		if (stopPositions[selectedIndex].x >= thumbX - 0.5f && stopPositions[selectedIndex].x <= thumbX + 0.5f) {
			canvas.drawCircle(
				stopPositions[selectedIndex].x,
				stopPositions[selectedIndex].y,
				padding - rippleRadius,
				paint);
		}

		textBounds = new Rect();
		// The selected label uses the large text size and the others the small one. The first
		// label is left-aligned from padding before its stop, the middle labels are centred, and
		// the last is right-aligned with padding / 2 of overhang.
		paint.setTextSize(selectedIndex == 0 ? largeTextSize : smallTextSize);
		String text = labels[0].toString();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(
			text,
			stopPositions[0].x - padding,
			stopPositions[0].y + padding + textBounds.height() * 1.5f,
			paint);
		for (int i = 1;i < labels.length - 1;i++) {
			paint.setTextSize(selectedIndex == i ? largeTextSize : smallTextSize);
			text = labels[i].toString();
			paint.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(
				text,
				stopPositions[i].x - textBounds.width() / 2,
				stopPositions[i].y + padding + textBounds.height() * 1.5f,
				paint);
		}
		paint.setTextSize(selectedIndex == labels.length - 1 ? largeTextSize : smallTextSize);
		text = labels[labels.length - 1].toString();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(
			text,
			stopPositions[labels.length - 1].x - textBounds.width() + padding / 2,
			stopPositions[labels.length - 1].y + padding + textBounds.height() * 1.5f,
			paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
			MeasureSpec.getSize(widthMeasureSpec),
			MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		circleRadius = DisplayUtils.dpToPx(getContext(), 7);
		padding = DisplayUtils.dpToPx(getContext(), 12);
		smallTextSize = Application.getAppContext().getResources().getDimensionPixelSize(R.dimen.small);
		largeTextSize = Application.getAppContext().getResources().getDimensionPixelSize(R.dimen.body);
		paint.setTextSize(smallTextSize);
		stopPositions[0] = new PointF(padding * 2, padding + circleRadius);
		for (int i = 1;i < labels.length - 1;i++) {
			// Middle stops are spaced by (width - 2 * padding) / (n - 1) from padding. For width
			// 1000, padding 36 and 4 labels, the x values come out as 72, 345.3, 654.7 and 928,
			// all at y = padding + circleRadius.
			stopPositions[i] = new PointF(padding + (width - padding * 2) / (labels.length - 1) * i, padding + circleRadius);
		}
		stopPositions[labels.length - 1] = new PointF(width - padding * 2, padding + circleRadius);
		// Puts the thumb on the selected stop without animating, so a layout change snaps it into
		// place.
		thumbX = stopPositions[selectedIndex].x;
		invalidate();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(!isEnabled()) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			touchX = event.getRawX();
			// Splits width into equal buckets shifted right by padding. For width 1000, padding 36
			// and 4 labels, touchX up to 286 selects 0, (286, 536] selects 1, and so on. Past 1036
			// nothing is selected. touchX is getRawX, a screen coordinate.
			for (int i = 0;i < labels.length;i++) {
				if (i == 0 && touchX <= width / labels.length * (i + 1) + padding) {
					selectIndex(i);
				} else if (touchX > width / labels.length * i + padding && touchX <= width / labels.length * (i + 1) + padding) {
					selectIndex(i);
				}
			}
			break;
		}
		// Touches are consumed while enabled, so the view keeps getting events up to ACTION_UP.
		return true;
	}

	public void setColor(int lineColor) {
		this.lineColor = lineColor;
		postInvalidate();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.sliderEnabled = enabled;
	}
	
	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
		postInvalidate();
	}
	
	public void setOnTimeSliderValueChange(TimeSliderListener listener) {
		this.valueChangeListener = listener;
	}
	
	public void setValue(int index) {
		if(!isValidIndex(index)) return;
		selectedIndex = index;
		// Before layout, only the index is stored; onMeasure later moves thumbX to it.
		if(width!=0 && height!=0) thumbX = stopPositions[index].x;
		postInvalidate();
	}
}
