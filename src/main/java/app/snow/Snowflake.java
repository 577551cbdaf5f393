/*
 * Picks the on-screen size and timing of one snowflake from the screen width and random draws, and
 * applies the size to its ImageView's layout params. cycles drives both: the duration is 10000 ms
 * plus 500 ms per cycle, and in randomized mode a larger cycles gives a smaller flake. animators
 * holds the ValueAnimators that SnowAnimator attaches.
 */
package app.snow;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import app.util3.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Snowflake {

  public ImageView view;

  public int baseSize;

  public float size;
  public long duration;
  public long startDelay;
  public long cycles;

  public List<ValueAnimator> animators = new ArrayList<>();

  public static boolean randomized;

  public static final Random random = new Random();

  public Snowflake(ImageView view, boolean randomized) {
    this.view = view;
    this.randomized = randomized;

    // Sizes are fractions of the screen width, not of the parent's width.
    baseSize = DisplayUtils.getScreenWidth();

    // nextInt(17) yields 0 to 16, so cycles ranges from 3 to 19.
    cycles = 3 + random.nextInt(17);
    // Integer division; e.g. a width of 1080 gives 54 before the 0.6 scale.
    size = baseSize / 20;

    long addedDuration = 0;

    if (this.randomized) {
      int chance = random.nextInt(100) + 1;

      if (chance < 1) {
        size = (baseSize / 2);
        cycles = 0;
        addedDuration = 5000;
      } else {
        // E.g. width 1080 and cycles 9 give 1080 / 12 = 90.
        size = baseSize / (cycles + 3);
      }
    }

    // Every size path is scaled to 60%, so 54 becomes 32.4 and is cut to 32 px in the layout
    // params.
    size *= 0.6;

    // E.g. cycles 9 gives 10000 + 4500 = 14500 ms for one full fall.
    duration = 10000 + (cycles * 500) - addedDuration;
    // A delay of 100 to 5099 ms staggers when flakes first appear.
    startDelay = 100 + random.nextInt(5000);

    // Requires existing layout params, i.e. the view must already be attached to a parent.
    this.view.getLayoutParams().width = (int) size;
    this.view.getLayoutParams().height = (int) size;

    this.view.requestLayout();
  }

}
