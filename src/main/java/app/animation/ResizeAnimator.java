/*
 * Resizes a view to a square of a given side by animating an int from the view's current width to
 * the target. Each frame applies that value to both layout width and height. The center is
 * measured once before starting and restored after every update by shifting x and y, so the view
 * grows or shrinks about that point. animateSimple and animateWithListener are shortcuts to
 * animate with no start delay.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import app.callback.OnFinishedListener;

public class ResizeAnimator {

	public Interpolator interpolator;
	public ValueAnimator animator;
	
	public ResizeAnimator(Context context) {
		// On API 21 and later the framework's anticipate_overshoot resource is loaded; older
		// versions construct the class directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.anticipate_overshoot);
		else
			interpolator = new AnticipateOvershootInterpolator();
	}
	
	public void animate(final View v, float newSize, int startDelay, int duration, final OnFinishedListener listener) {
		if(v == null) return;

		// Save the original center of the view, so when the size of the view
        // changes it will stay in place (the origin/top-left will move)
		final float centerX = v.getX() + v.getWidth() / 2;
		final float centerY = v.getY() + v.getHeight() / 2;
		
		// Only the width is used as the start value, so a non-square view becomes square on the
		// first frame. The cast truncates the target, so 150.9 becomes 150.
		animator = ValueAnimator.ofInt(v.getWidth(), (int)newSize);

		// A duration of zero or less falls back to 500 ms.
		if(duration > 0)
			animator.setDuration(duration);
		else
			animator.setDuration(500);
		
		//Delay
		if(startDelay > 0)
			animator.setStartDelay(startDelay);
		
		animator.setInterpolator(interpolator);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	      	public ViewGroup.LayoutParams layoutParams;
	    	
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	layoutParams = v.getLayoutParams();
	        	// The same LayoutParams object is mutated and then passed back to setLayoutParams
	        	// so that a new layout is requested. The view must already have layout params.
	        	layoutParams.height = (Integer) animation.getAnimatedValue();
				layoutParams.width = (Integer) animation.getAnimatedValue();
	        	v.setLayoutParams(layoutParams);
	        	
	        	// Example: with a saved centerX of 150 and a width of 120, x becomes 150 - 60 =
	        	// 90. Integer division halves odd widths downward, so 121 also gives 60.
	        	v.setX(centerX - layoutParams.width / 2);  //Save center
	        	v.setY(centerY - layoutParams.height / 2);
	        }
	    });
		
		//Callback on finished
		if(listener != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					listener.onFinished();
				}
			});
		}
		
		animator.start();
	}
	
	public void animateSimple(View v, int newSize, int duration) {
		animate(v, newSize, 0, duration, null);
	}
	
	public void animateWithListener(View v, int newSize, int duration, OnFinishedListener listener) {
		animate(v, newSize, 0, duration, listener);
	}
}
