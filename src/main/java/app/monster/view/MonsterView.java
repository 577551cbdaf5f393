/*
 * Manages a draggable "monster" button that sits on a parent layout, together with a badge, a
 * bottom gradient and a delete target. attachToParent must run first: it creates the animators
 * and, once the parent's size is known, computes the sizes and six anchor positions, and then
 * setupViews builds the views and adds them. onTouch turns each press into one of two outcomes. A
 * short tap calls tapListener. A drag ends either by snapping to the nearest anchor or, when
 * released over the enlarged delete target, by disabling the monster in preferences. The chosen
 * anchor index is kept in AppPreferences and read back in setupViews and show.
 */
package app.monster.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.animation.MoveAnimator;
import app.animation.ResizeAnimator;
import app.callback.CancelListener;
import app.callback.OnFinishedListener;
import app.callback.RefreshListener;
import app.callback.StartListener;
import app.preferences.AppPreferences;
import app.util3.DisplayUtils;

import app.util2.AppContext;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class MonsterView implements View.OnTouchListener {
    /**
     * Measured size of parentLayout in pixels. It stays zero until the first layout pass in
     * attachToParent, and a nonzero value lets a later attach skip measuring again.
     */
    public int containerHeight = 0;
    public int containerWidth = 0;
    public int monsterSize = 0;
    public int badgeSize = 0;
    public int badgeTextSize = 0;
    public int deleteSize = 0;
    /**
     * True while the finger is over the delete zone during a drag, so the entry vibration and the
     * enlarging of the delete target run once per entry.
     */
    public boolean deleteZoneEntered = false;
    /**
     * Cleared while the delete target shrinks back after the finger leaves it, so the zone cannot
     * be entered again until that animation ends.
     */
    public boolean dragEnabled = true;
    /**
     * False while the finger is inside the delete zone; when it is set back to true on leaving,
     * the delete target shrinks.
     */
    public boolean dropAllowed = true;
    public ImageView deleteButton;
    /**
     * Index into positions of the current anchor. With six anchors, 0 to 2 are on the left edge
     * and 3 to 5 on the right.
     */
    public int position = 0;
    /**
     * Built in the layout callback of attachToParent; setupViews, show and onTouch index into it,
     * so they need that callback to have run.
     */
    public PointF[] positions;
    public TextView badgeView;
    public Interpolator overshoot = new OvershootInterpolator(2);
    /**
     * While true, onTouch ignores every event and showBadge does nothing; returnToPosition and
     * attachToParent clear it.
     */
    public boolean isBusy = false;
    public float downX = 0;
    public float downY = 0;
    public float touchX = 0;
    public float touchY = 0;
    public long downTime = 0;
    public long pressDuration = 0;
    public boolean isDragging = false;
    public Vibrator vibrator;
    /**
     * Runs the badge bounce in showBadge. It is kept so that a bounce still running can be
     * cancelled before a new one starts.
     */
    public MoveAnimator animator;
    public MoveAnimator mover;
    public ResizeAnimator viewAnimator;
    /**
     * Called at the end of setupViews once the views exist; attachToParent and clearReadyListener
     * clear it.
     */
    public CancelListener setupListener;
    public View gradientView;
    public ImageView monsterButton;
    public ViewGroup parentLayout;
    public ViewGroup monsterLayout;
    public RefreshListener tapListener;
    /**
     * Set after the shrunken layout has been placed inside the enlarged delete target.
     */
    public boolean isHighlighted;
    public boolean isAttached = false;



    /**
     * Sends touches on the layout, button and badge to onTouch, or removes that handler. It does
     * nothing until setupViews has created monsterLayout.
     */
    public final void setTouchEnabled(boolean enabled) {
        if (monsterLayout == null) {
            return;
        }

        monsterLayout.setClickable(enabled);
        monsterLayout.setOnTouchListener(enabled ? this : null);

        monsterButton.setOnTouchListener(enabled ? this : null);
        badgeView.setOnTouchListener(enabled ? this : null);
    }

    public void slideOutAndHide() {
        if (monsterLayout == null) {
            return;
        }

        // Sends the layout off the nearer side: past the horizontal middle it goes to twice the
        // width, otherwise to minus twice the width. For example, width 1080 and x 900 give
        // targetX 2160. The y value stays at the anchor and the move has duration 0.
        int targetX = monsterLayout.getX() > containerWidth / 2 ? containerWidth * 2 : -containerWidth * 2;
        mover.animateMoveFull(monsterLayout, targetX, positions[position].y,
                0, 0, new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        // The layout may have been detached by attachToParent before this callback
                        // runs.
                        if (monsterLayout == null) {
                            return;
                        }

                        monsterLayout.setVisibility(View.GONE);
                    }
                }, null);
    }

    /**
     * Requires parentLayout, positions and all the sizes to be set. It builds the button and badge
     * inside monsterLayout and adds the gradient, the layout and the delete button to the parent.
     */
    public final void setupViews(final Context context) {
        position = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
        // A stored index outside the current positions array is reset to 0 and written back, so
        // later positions[position] lookups stay in range.
        if (position< 0 || position> positions.length-1) {
            position = 0;
            AppPreferences.getInstance().setMonsterPosition(position);
        }


        //-----------------------------------------------------------------
        //create monster layout
        monsterLayout = new RelativeLayout(context);
        monsterLayout.setX(positions[position].x);
        monsterLayout.setY(positions[position].y);

        //-----------------------------------------------------------------
        //create button and add to layout
        monsterButton = new ImageButton(context);
        monsterButton.setBackgroundColor(Color.TRANSPARENT);
        monsterButton.setImageResource(DisplayUtils.getMonsterDrawableId());
        monsterButton.setScaleType(ImageView.ScaleType.FIT_XY);
        monsterLayout.addView(monsterButton);

        //set size
        ViewGroup.LayoutParams params = monsterButton.getLayoutParams();
        // The button fills a square of monsterSize, which also fixes the layout's size, since the
        // badge is placed inside that square.
        params.width = params.height = monsterSize;
        monsterButton.setLayoutParams(params);

        AppContext.setPaddingCompat(monsterButton, 0, 0, 0, 0);
        monsterButton.setX(0);
        monsterButton.setY(0);

        //-----------------------------------------------------------------
        //create badge and add to layout
        badgeView = new TextView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setText("1");
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.circle_badge_monster);
        monsterLayout.addView(badgeView);

        //set size
        params = badgeView.getLayoutParams();
        params.width = params.height = badgeSize;
        badgeView.setLayoutParams(params);

        badgeView.setTextSize(badgeTextSize);

        badgeView.setTextColor(Color.WHITE);
        AppContext.setPaddingCompat(badgeView, 0, 0, 0, 0);

        // Anchors in the right half (index 3 or more with six anchors) get the badge at the left
        // edge; left anchors get it at the right. In both cases it sits at the bottom, flush with
        // the button's corner.
        if (position > positions.length / 2 - 1) {
            badgeView.setX(0);
        } else {
            badgeView.setX(monsterSize - badgeSize);
        }
        badgeView.setY(monsterSize - badgeSize);



        //-----------------------------------------------------------------
        //create bottom gradient and add to layout
        gradientView = new View(context);
        gradientView.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
        // Added before monsterLayout and the delete button, so both of those draw over it.
        parentLayout.addView(gradientView);

        //set size
        params = gradientView.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        gradientView.setLayoutParams(params);

        gradientView.setX(0);
        // Placed just below the visible area at y = containerHeight; onTouch raises it during a
        // drag.
        gradientView.setY(containerHeight);


        //-----------------------------------------------------------------
        //add the monster layout
        parentLayout.addView(monsterLayout);

        //-----------------------------------------------------------------
        //create delete button and add to layout
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.delete);
        parentLayout.addView(deleteButton);

        //set size
        params = deleteButton.getLayoutParams();
        params.width = params.height = deleteSize;
        deleteButton.setLayoutParams(params);
        // Centered horizontally and hidden below the bottom edge until a drag lifts it.
        deleteButton.setX(containerWidth / 2 - deleteSize / 2);
        deleteButton.setY(containerHeight);

        setTouchEnabled(true);

        // The views are always built, but they stay hidden when the monster is disabled in
        // preferences.
        if (!isEnabled()) {
            monsterLayout.setVisibility(View.GONE);
        } else {
            monsterLayout.setVisibility(View.VISIBLE);
        }

        isAttached = true;

        if (setupListener != null) {
            setupListener.onCancel();
        }
    }

    public final boolean isEnabled() {
        return AppPreferences.getInstance().isMonsterEnabled();
    }

    public void hideBadge() {
        if (monsterButton == null) {
            return;
        }

        if (badgeView == null) {
            return;
        }

        if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only while busy or dragging. It drops the delete target and gradient below the bottom,
     * grows the layout back to full size and then springs it to the saved anchor with overshoot,
     * without changing position.
     */
    public void returnToPosition() {
        if (isBusy || isDragging) {
            isBusy = false;

            mover.animateMove(deleteButton, deleteButton.getX(), containerHeight,
                    0, 100);
            mover.animateMove(gradientView, 0, containerHeight, 0, 100);

            isDragging = false;
            viewAnimator.animate(monsterLayout, monsterSize, 0, 100, new OnFinishedListener() {
                @Override
                public void onFinished() {
                    mover.animateMoveFull(monsterLayout, positions[position].x,
                            positions[position].y, 0, 300, null, overshoot);
                }
            });
        }
    }

    /**
     * Drops setupListener so that the end of setupViews calls nothing.
     */
    public void clearReadyListener(CancelListener target) {
        setupListener = null;
    }

    /**
     * Needs Application.getAppContext to be non-null.
     */
    public void attachToParent(final ViewGroup parent) {
        if (parent == null) {
            return;
        }

        final Context context = Application.getAppContext();
        if (context == null) {
            return;
        }

        // On the same parent, it only cancels a drag in progress and reloads the drawable; nothing
        // is rebuilt.
        if (parentLayout == parent) {
            if (!isEnabled()) {
                return;
            }

            if (this.isDragging) {
                returnToPosition();

                // Besides returnToPosition, this lowers the gradient and shrinks the delete target
                // to its normal size before sliding it down.
                if (mover != null) {
                    if (deleteButton != null) {
                        if (gradientView != null) {
                            mover.animateMove(gradientView, 0, containerHeight, 0, 130);
                            viewAnimator.animateWithListener(deleteButton, deleteSize, 130, new OnFinishedListener() {
                                @Override
                                public void onFinished() {
                                    mover.animateMove(deleteButton, deleteButton.getX(), containerHeight, 0, 130);
                                }
                            });
                        }
                    }
                }
            }

            if (monsterButton != null) {
                monsterButton.setImageResource(DisplayUtils.getMonsterDrawableId());
            }

            return;
        }

        // Drag state is cleared first so that no gesture carries over to the rebuilt views.
        this.isBusy = false;
        this.isDragging = false;

        //reset
        if (this.parentLayout != null && this.monsterLayout != null) {
            // The old views are removed only if monsterLayout still has a parent.
            if ((ViewGroup) this.monsterLayout.getParent() != null) {
                this.parentLayout.removeView(monsterLayout);
                this.parentLayout.removeView(deleteButton);
                this.parentLayout.removeView(gradientView);
            }
        }


        // Nulling monsterLayout makes setTouchEnabled, show, showBadge and slideOutAndHide do
        // nothing until setupViews runs again.
        this.monsterLayout = null;
        this.parentLayout = null;

        this.setupListener = null;

        this.isAttached = false;

        parentLayout = parent;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A new pair of animators is made for each new parent.
        viewAnimator = new ResizeAnimator(context); //one animator for size and one for move
        mover = new MoveAnimator(context); //ditto

        // Sizes and anchors from an earlier attach are reused. The first attach waits for a layout
        // pass so the parent has a measured size.
        if (this.containerHeight != 0 || this.containerWidth != 0) {
            setupViews(context);
        } else {
            parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the rebuild happens only once; later layout passes would
                    // otherwise add a second set of views.
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    containerWidth = parentLayout.getMeasuredWidth();
                    containerHeight = parentLayout.getMeasuredHeight();

                    // One fifth of the width, capped at 80dp. For example, width 1080 gives 216,
                    // which stays below the 240 px cap at a density of 3.
                    monsterSize = containerWidth / 5;

                    //cap the monster size at 80dp on big screens
                    int bigSize = DisplayUtils.dpToPx(parentLayout.getContext(), 80);
                    if (monsterSize > bigSize) {
                        monsterSize = bigSize;
                    }

                    // With 216, this gives 216 / 1.75 = 123.4, truncated to 123.
                    deleteSize = (int) (monsterSize / 1.75);

                    //badge is quite small
                    badgeSize = monsterSize / 4;
                    badgeTextSize = badgeSize / 5;

                    // Three anchors on each edge, at a quarter, a half and three quarters of the
                    // height (integer division). Left anchors hang a quarter of the monster past
                    // the left edge. Right anchors start at width minus 0.75 of the size, so a
                    // quarter hangs past the right edge. The badge-side checks depend on this
                    // left-then-right order.
                    positions = new PointF[6];
                    positions[0] = new PointF(-(monsterSize * 0.25f), containerHeight / 4);
                    positions[1] = new PointF(-(monsterSize * 0.25f), containerHeight / 4 * 2);
                    positions[2] = new PointF(-(monsterSize * 0.25f), containerHeight / 4 * 3);

                    positions[3] = new PointF(containerWidth - (monsterSize * 0.75f), containerHeight / 4);
                    positions[4] = new PointF(containerWidth - (monsterSize * 0.75f), containerHeight / 4 * 2);
                    positions[5] = new PointF(containerWidth - (monsterSize * 0.75f), containerHeight / 4 * 3);

                    setupViews(context);
                }
            });
        }
    }

    /**
     * Shows the layout again and grows it to full size, then places it at the stored anchor
     * without animation (duration 0). It also restores the delete target to its normal size.
     */
    public void show() {
        if (monsterLayout == null) {
            return;
        }

        monsterLayout.setVisibility(View.VISIBLE);

        // Same range check as setupViews, because the stored index may have changed while the view
        // was hidden.
        position = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
        if (position< 0 || position> positions.length-1) {
            position = 0;
            AppPreferences.getInstance().setMonsterPosition(position);
        }


        viewAnimator.animateWithListener(monsterLayout, monsterSize, 100, new OnFinishedListener() {
            @Override
            public void onFinished() {
                mover.animateMoveFull(monsterLayout, positions[position].x, positions[position].y,
                        0, 0, null, null);
            }
        });

        viewAnimator.animateSimple(deleteButton, deleteSize, 100);
    }

    /**
     * Skipped before setup and while busy or dragging, because the bounce moves the layout itself.
     */
    public void showBadge() {
        if (monsterLayout == null) {
            return;
        }

        if (monsterButton == null) {
            return;
        }

        if (badgeView == null) {
            return;
        }

        if (this.isBusy) {
            return;
        }

        if (this.isDragging) {
            return;
        }

        viewAnimator.animateSimple(badgeView, badgeSize, 100);
        if (badgeView.getVisibility() != View.VISIBLE) {
            badgeView.setVisibility(View.VISIBLE);
        }

        // Touch is off during the bounce so a press cannot start a drag mid-animation; the final
        // callback turns it back on.
        setTouchEnabled(false);
        badgeView.setText("1");

        // A bounce still running is cancelled and its listener dropped. The layout is then reset
        // to the anchor, so the new bounce starts from there and not from a raised point.
        if (animator != null) {
            AnimatorSet animatorSet = this.animator.animatorSet;
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
                animator.listener = null;
            }

            if (monsterLayout != null) { //reset to the anchor position

                monsterLayout.setX(positions[position].x);
                monsterLayout.setY(positions[position].y);
            }
        }

        // bounce up and back down
        animator = new MoveAnimator(parentLayout.getContext());
        // Rises by a quarter of the layout's height over 150 ms, then drops back by the same
        // amount over another 150 ms.
        animator.animateMoveFull(monsterLayout, monsterLayout.getX(), monsterLayout.getY() - monsterLayout.getHeight() / 4, 0, 150, new OnFinishedListener() {
            @Override
            public void onFinished() {
                if (monsterLayout == null) {
                    return;
                }

                animator.animateMoveFull(monsterLayout, monsterLayout.getX(), monsterLayout.getY() + monsterLayout.getHeight() / 4, 0, 150, new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        setTouchEnabled(true);
                    }
                }, null);
            }
        }, null);
    }

    /**
     * Returns false for down and up events and for moves before a drag starts, so the views still
     * receive those. It returns true only for drag moves. All coordinates are raw screen values.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.isBusy) {
            return false;
        }

        switch (event.getAction()) {
            // Resets all per-gesture state; downTime and downX/downY set the drag thresholds.
            case MotionEvent.ACTION_DOWN: {
                this.dropAllowed = true;
                this.dragEnabled = true;
                this.deleteZoneEntered = false;
                this.isDragging = false;
                this.downTime = System.currentTimeMillis();
                this.pressDuration = 0;
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                this.touchX = event.getRawX();
                this.touchY = event.getRawY();

                // A drag starts once the press lasts over 1000 ms or the finger moves 100 px or
                // more on either axis; after that, every move is a drag. For example, a down at
                // (500, 800) and a move to (560, 905) start a drag because dy is 105.
                if (this.isDragging || (System.currentTimeMillis() - downTime > 1000 || (Math.abs(touchX - downX) >= 100) || (Math.abs(touchY - downY) >= 100))) {
                    // First drag move: shrinks the layout to monsterSize / 1.2, shrinks the badge,
                    // vibrates and raises the delete target to twice its size above the bottom.
                    if (!this.isDragging) {
                        viewAnimator.animate(monsterLayout, monsterSize / 1.2f, 0, 100, null);
                        viewAnimator.animate(badgeView, badgeSize / 5f, 0, 100, null);

                        vibrator.vibrate(100);
                        this.isDragging = true;
                        deleteButton.setY(containerHeight);
                        mover.animateMove(deleteButton, (containerWidth / 2 - deleteSize / 2), containerHeight - (deleteSize * 2), 0, 130);
                        gradientView.setY(containerHeight);
                    }

                    // The delete zone is the delete target widened by half a monster on each side,
                    // plus everything below its top edge. dragEnabled blocks entry while the
                    // target is shrinking back.
                    if ((touchX > (deleteButton.getX() - (monsterSize / 2)) &&
                            (touchX < ((deleteButton.getX() + deleteButton.getWidth()) + (monsterSize / 2))) &&
                            touchY > deleteButton.getY() && dragEnabled)) {
                        this.dropAllowed = false;

                        if (!this.deleteZoneEntered) {
                            vibrator.vibrate(50);
                            this.deleteZoneEntered = true;

                            // Grows the delete target to monsterSize, and ACTION_UP checks that
                            // width to decide on deletion. Once it has grown, the shrunken layout
                            // is centered inside it: an inset of (size - size / 1.2) / 2.
                            viewAnimator.animateWithListener(deleteButton, monsterSize, 130, new OnFinishedListener() {
                                @Override
                                public void onFinished() {
                                    //ready to be dropped
                                    monsterLayout.setX(deleteButton.getX() + ((monsterSize - (monsterSize / 1.2f)) / 2));
                                    monsterLayout.setY(deleteButton.getY() + ((monsterSize - (monsterSize / 1.2f)) / 2));

                                    viewAnimator.animateSimple(badgeView, badgeSize, 100);

                                    isHighlighted = true;
                                }
                            });
                        }
                    } else {
                        // Centers the layout under the finger. The delete target follows half of
                        // the horizontal motion and 1/25 of the vertical. The gradient rises as
                        // the finger goes down; for example, height 1920 and touchY 1500 put its
                        // top at 420.
                        monsterLayout.setX(touchX - (monsterSize / 2));
                        monsterLayout.setY(touchY - (monsterSize / 2));

                        deleteButton.setX(((containerWidth / 2 - deleteSize) / 2) + (touchX / 2f));
                        deleteButton.setY((containerHeight - deleteSize * 2) + (touchY / 25f));

                        gradientView.setY(touchY > containerHeight ? 0 : containerHeight - touchY);

                        this.deleteZoneEntered = false;

                        // Leaving the delete zone shrinks the target back and blocks re-entry
                        // until that shrink ends.
                        if (!this.dropAllowed) {
                            this.dropAllowed = true;
                            this.dragEnabled = false;

                            //reset
                            viewAnimator.animateWithListener(deleteButton, deleteSize, 130, new OnFinishedListener() {
                                @Override
                                public void onFinished() {
                                    dragEnabled = true;
                                }
                            });
                        }
                    }

                    return true;
                }


                break;
            }

            case MotionEvent.ACTION_UP: {
                this.touchX = event.getRawX();
                this.touchY = event.getRawY();

                this.pressDuration = (System.currentTimeMillis()) - downTime;

                // A tap needs the release point inside the layout's square and a gesture under
                // both drag thresholds: less than 100 px on each axis and less than 1000 ms.
                boolean boundsMatch = ((touchX >= monsterLayout.getX()) && (touchX <= monsterLayout.getX() + monsterSize) && (touchY >= monsterLayout.getY()) && (touchY <= monsterLayout.getY() + monsterSize));
                boolean sensitivityMatch = (Math.abs(touchX - downX) < 100 && Math.abs(touchY - downY) < 100 && pressDuration < 1000);

                if (boundsMatch && sensitivityMatch) {
                    // a short tap on the monster
                    hideBadge();
                    if (tapListener != null) {
                        tapListener.onRefresh();
                    }
                } else {
                    // For any non-tap, the delete target and gradient slide back below the bottom.
                    mover.animateMove(deleteButton, deleteButton.getX(), containerHeight, 0, 130);
                    mover.animateMove(gradientView, 0, containerHeight, 0, 130);

                    // The delete target is still at monster size only if the release came while it
                    // was enlarged in the zone. In that case the monster is disabled and slides
                    // down, and afterwards the host is told if its context is a StartListener.
                    if (deleteButton.getWidth() == monsterSize) {
                        AppPreferences.getInstance().setMonsterEnabled(false);

                        mover.animateMoveFull(monsterLayout, deleteButton.getX(), containerHeight, 0, 130, new OnFinishedListener() {
                            @Override
                            public void onFinished() {
                                if (parentLayout.getContext() instanceof StartListener) {
                                    ((StartListener)parentLayout.getContext()).onStart2();
                                }
                            }
                        }, null);
                    } else {
                        viewAnimator.animateSimple(badgeView, badgeSize, 100);
                        // Otherwise the badge and layout grow back first, and the nearest anchor
                        // is chosen only after that animation ends.
                        viewAnimator.animate(monsterLayout, monsterSize, 0, 100, new OnFinishedListener() {
                            @Override
                            public void onFinished() {

                                // Starts at width times height, so the first anchor normally
                                // replaces it; if no anchor is closer, index 0 is used.
                                float smallest = (containerHeight * containerWidth);
                                int smallestPosition = 0;

                                // find the anchor position closest to the monster
                                for (int i = 0; i < positions.length; i++) {
                                    float firstDelta = positions[i].x - monsterLayout.getX();
                                    float secondDelta = positions[i].y - monsterLayout.getY();
                                    // Straight-line distance between the layout's top-left corner
                                    // and each anchor.
                                    float tempSmallest = (float) Math.sqrt(firstDelta * firstDelta + secondDelta * secondDelta);

                                    if (tempSmallest < smallest) {
                                        smallest = tempSmallest;
                                        smallestPosition = i;
                                    }
                                }

                                // right side positions get the badge on the left and vice versa
                                if (smallestPosition >= (positions.length / 2)) {
                                    if (badgeView.getX() != 0) {
                                        mover.animateMove(badgeView, 0, badgeView.getY(), 0, 300);
                                    }
                                } else {
                                    if (badgeView.getX() == 0) {
                                        mover.animateMove(badgeView, (monsterSize - badgeSize), badgeView.getY(), 0, 300);
                                    }
                                }

                                position = smallestPosition;

                                // The new anchor is saved so that setupViews and show restore it.
                                AppPreferences.getInstance().setMonsterPosition(position);

                                //snap to the nearest position with an overshoot
                                mover.animateMoveFull(monsterLayout, positions[position].x, positions[position].y,
                                        0, 300, null, overshoot);

                                // isDragging stays true until the resize ends, so showBadge stays
                                // blocked and the snap is not disturbed.
                                isDragging = false;
                            }
                        });
                    }
                }

                // Reached for both taps and drops.
                this.downTime = 0;
                this.pressDuration = 0;
            }
        }

        return false;
    }
}
