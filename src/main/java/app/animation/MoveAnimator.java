/*
 * Moves a view to an absolute position by animating its x and y properties together in one
 * AnimatorSet. The easing is accelerate-decelerate, chosen at construction, unless a call passes
 * its own interpolator. animateMove delegates to animateMoveFull, which builds and starts a new
 * set on every call and, when a listener is given, reports completion through it.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.callback.OnFinishedListener;

public class MoveAnimator {

	public AnimatorSet animatorSet;
	public Interpolator interpolator;
	public OnFinishedListener listener;
	
	public MoveAnimator(Context context) {
		// On API 21 and later the framework's accelerate_decelerate resource is loaded; older
		// versions construct the interpolator class directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
		else
			interpolator = new AccelerateDecelerateInterpolator();
	}
	
	public void animateMove(View v, float newLeft, float newTop, int startDelay, int duration) {
		animateMoveFull(v, newLeft, newTop, startDelay, duration, null, null);
	}
	
	public void animateMoveFull(View v, float newLeft, float newTop, int startDelay, int duration, OnFinishedListener listener, Interpolator customInterpolator) {
		if(v == null) return;
		
		// The field is overwritten on each call. An end callback attached to an earlier,
		// still-running set reads this field when it fires, so it reaches the most recently
		// supplied listener, or nothing if the last call passed null.
		this.listener = listener;
		
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "x", newLeft);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "y", newTop);
		
		animatorSet = new AnimatorSet();
		if(customInterpolator == null)
			animatorSet.setInterpolator(interpolator);
		else
			animatorSet.setInterpolator(customInterpolator);
		
		if(startDelay > 0)
			animatorSet.setStartDelay(startDelay);
		
		animatorSet.playTogether(animatorX, animatorY);
		// A duration of zero or less falls back to 310 ms.
		if(duration > 0)
			animatorSet.setDuration(duration);
		else
			animatorSet.setDuration(310);	
		
		//Callback on finished
		if(listener != null) {
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					if(MoveAnimator.this.listener != null)
						MoveAnimator.this.listener.onFinished();
				}
			});
		}
		
		animatorSet.start();
	}
}
