/*
 * Moves the monster's layout to a fixed target point over 300 ms with the view's overshoot
 * interpolator, the same spring used when a drag snaps to an anchor.
 */
package app.monster.view;

import android.graphics.PointF;

import app.callback.OnFinishedListener;

public class MoveToPointCallback implements OnFinishedListener {
    public final MonsterView monster;
    public final PointF target;

    public MoveToPointCallback(MonsterView monster, PointF target) {
        this.monster = monster;
        this.target = target;
    }

    @Override
    public void onFinished() {
        this.monster.mover.animateMoveFull(this.monster.monsterLayout, this.target.x,
            this.target.y, 0, 300, null, this.monster.overshoot);
    }
}
