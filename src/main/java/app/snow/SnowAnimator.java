/*
 * Fills a ViewGroup with snowflake images, each driven by two endless ValueAnimators. The
 * constructor fixes the fall area from the parent's size, falling back to screen size when the
 * parent has not been laid out yet. start creates count ImageViews once and wraps each in a
 * Snowflake that picks its size, duration and delay. It places the flake at a random x above the
 * parent's top and starts a vertical animator that restarts from the top. A horizontal one sways
 * back and forth around the starting x. On each vertical repeat, resetPosition assigns a fresh
 * random x and the starting y again.
 */
package app.snow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import app.util3.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;

public class SnowAnimator {

  /**
   * Filled once by start; while it is non-empty, a second start adds no more views.
   */
  public List<Snowflake> snowflakes = new ArrayList<>();
  
  public final ViewGroup parent;
  public final int count;
  public final boolean randomSizes;

  /**
   * Fall area in pixels; x positions are drawn from 0 up to width minus one, and the vertical
   * animation ends at height.
   */
  public int width;
  public int height;

  public enum AnimationAxis {
    X, Y
  }

  public Random random;

  public SnowAnimator(ViewGroup parent, int count, boolean randomSizes) {
    this.parent = parent;
    this.count = count;
    this.randomSizes = randomSizes;

    // getWidth returns 0 before layout, hence the screen fallback below; the same holds for
    // height.
    width = parent.getWidth();

    if (width == 0)
      width = DisplayUtils.getScreenWidth();

    height = parent.getHeight();

    if (height == 0)
      height = DisplayUtils.getScreenHeight();

    random = new Random();
  }

  public final void resetPosition(Snowflake snowflake) {
    // nextInt throws IllegalArgumentException unless width is positive.
    float x = random.nextInt(width);
    float y =  parent.getY() - snowflake.size;

    snowflake.view.setX(x);
    snowflake.view.setY(y);
  }

  /**
   * Builds but does not start the animator for one axis. For Y the flake falls from minus its size
   * to height over the full duration and restarts. For X it sways up to 150 px either side of its
   * current x, reversing each time, three to five times faster. Example: duration 12000 and speed
   * 4 give a 3000 ms sway leg.
   */
  public final ValueAnimator animate(final Snowflake flake, final AnimationAxis axis) {
    float viewPositionFrom = 0 - flake.size;
    float viewPositionTo = height;

    long speed = 1;
    int repeatMode = ValueAnimator.RESTART;

    if (axis == AnimationAxis.X) {
      // X is read now, so the sway centres on the position resetPosition set before this call;
      // start relies on that order.
      viewPositionFrom = flake.view.getX() - random.nextFloat() * 150;
      viewPositionTo = flake.view.getX() + random.nextFloat() * 150;
      // nextInt(3) gives 0 to 2, so speed is 3, 4 or 5.
      speed = 3 + random.nextInt(3);
      repeatMode = ValueAnimator.REVERSE;
    }

    final ValueAnimator animator = ValueAnimator.ofFloat(viewPositionFrom, viewPositionTo);
    // Integer division, e.g. 11500 / 3 gives 3833 ms.
    animator.setDuration(flake.duration / speed);
    // The delay applies only before the first run, not between repeats, and both animators of a
    // flake share it.
    animator.setStartDelay(flake.startDelay);
    animator.setRepeatMode(repeatMode);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Each animator writes only its own axis, so the two run independently on the same view.
        if (axis == AnimationAxis.X) {
          flake.view.setX((float) animation.getAnimatedValue());
        } else {
          flake.view.setY((float) animation.getAnimatedValue());
        }
      }
    });

    if (axis == AnimationAxis.Y) {
      // Only the fall animator gets a repeat listener, so repositioning happens once per fall
      // cycle.
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
          super.onAnimationRepeat(animation);

          resetPosition(flake);
        }
      });
    }

    return animator;
  }

  public void start() {
    if (snowflakes.isEmpty()) {
      for (int i = 0; i < count; i++) {
        ImageView view = new ImageView(parent.getContext());
        view.setImageResource(R.drawable.snow);

        // The view is added before the Snowflake is built, because Snowflake writes layout params
        // that an ImageView only receives on addView.
        parent.addView(view);

        Snowflake flake = new Snowflake(view, randomSizes);
        // Position is set before animate, whose X range is read from it.
        resetPosition(flake);

        ValueAnimator animatorY = animate(flake, AnimationAxis.Y);
        (flake.animators).add(animatorY);
        animatorY.start();

        ValueAnimator animatorX = animate(flake, AnimationAxis.X);
        (flake.animators).add(animatorX);
        animatorX.start();

        snowflakes.add(flake);
      }
    }
  }

}
