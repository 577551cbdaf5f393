/*
 * Positions the dialog once the parent layout has been measured, because heights read before
 * layout are zero. When a view is highlighted, it spotlights that view with a radial scrim, places
 * the dialog above it and slides the pointer triangle to its centre. Otherwise it centres the
 * dialog over a plain scrim. Either way it then moves the host's monster toward the dialog's icon
 * slot.
 */
package app.monster.view;

import android.graphics.PointF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.util3.DisplayUtils;
import meteor.test.and.grade.internet.connection.speed.Application;

public class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MonsterDialog dialog;

    public DialogLayoutListener(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs once per showDialog call, since the view changes below would
        // fire it again.
        dialog.host.parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int measuredHeight = dialog.host.parentLayout.getMeasuredHeight();
        if(dialog.highlightedView != null) {
            PaintDrawable drawable = new PaintDrawable();
            drawable.setShape(new RectShape());
            drawable.setShaderFactory(new RadialShaderFactory(dialog));
            dialog.overlay.setBackground(drawable);
            dialog.anchorView = new View(Application.getAppContext());
            LinearLayout.LayoutParams a_lp = new LinearLayout.LayoutParams(dialog.highlightedView.getWidth(), dialog.highlightedView.getHeight());
            dialog.anchorView.setLayoutParams(a_lp);
            dialog.anchorView.setBackgroundColor(0);
            int[] tl = DisplayUtils.getLocationOnScreen(dialog.highlightedView);
            dialog.anchorView.setX(tl[0]);
            dialog.anchorView.setY(tl[1]);
            dialog.host.parentLayout.addView(dialog.anchorView);
            // The dialog sits above the highlighted view's top and overlaps it by a quarter of the
            // triangle height: top 600, dialog 400 and triangle 40 give 600 - 400 - 10 = 190. The
            // result is clamped at 0 so the dialog stays on screen.
            float newY = tl[1] - dialog.dialogLayout.getHeight() - dialog.bottomTriangleView.getHeight() / 4;
            if(newY < 0) {
                newY = 0;
            }
            dialog.dialogLayout.setY(newY);
            // The triangle starts 10 dp plus the right padding in from the dialog's right edge,
            // then slides until its centre lines up with the highlighted view's centre.
            dialog.bottomTriangleView.setX(dialog.dialogLayout.getX() + dialog.dialogLayout.getWidth() - dialog.dialogLayout.getPaddingRight() - dialog.bottomTriangleView.getWidth() - DisplayUtils.dpToPx(dialog.host.parentLayout.getContext(), 10));
            dialog.animator.animateMove(dialog.bottomTriangleView, tl[0] + dialog.highlightedView.getWidth() / 2 - dialog.bottomTriangleView.getWidth() / 2, dialog.bottomTriangleView.getY(), 0, 200);
        } else {
            dialog.dialogLayout.setY(measuredHeight / 2 - dialog.dialogLayout.getHeight() / 2);
            dialog.overlay.setBackgroundColor(MonsterDialog.scrimColor);
        }
        final MonsterView host = dialog.host;
        float ivWidth = dialog.iconView == null ? 0 : dialog.iconView.getWidth();
        PointF position = null;
        // Icon position in parent coordinates: the dialog's offset plus the icon's offset inside
        // it, plus the left padding.
        if(dialog.iconView != null && dialog.dialogLayout != null)
            position = new PointF(dialog.dialogLayout.getX() + dialog.iconView.getX() + dialog.dialogLayout.getPaddingLeft(), dialog.dialogLayout.getY() + dialog.iconView.getY());
        if(host == null) {
            throw new NullPointerException();
        }
        if(position != null) {
            // The host is marked busy while its delete button and gradient slide to the container
            // height and its monster layout animates toward the icon position.
            host.isBusy = true;

            host.mover.animateMove(host.deleteButton, host.deleteButton.getX(), host.containerHeight, 0, 100);
            host.mover.animateMove(host.gradientView, 0, host.containerHeight, 0, 100);
            host.viewAnimator.animate(host.monsterLayout, ivWidth, 0, 100, new MoveToPointCallback(host, position));
        }
    }

}
