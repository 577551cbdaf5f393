/*
 * Supplies ItemTouchHelper with left-swipe-to-delete behaviour for a RecyclerView and reports each
 * completed swipe to a SwipeListener by adapter position. Dragging is disabled by the zero drag
 * flags and by onMove returning false. While a swipe is in progress, onChildDraw moves and fades
 * the row itself and paints a gray strip over the area it uncovers. A white bin icon slides in
 * with the finger until the row has moved iconSpacing pixels, then rests iconMargin from the right
 * edge. Other action states use the default drawing. clearView restores full opacity when the
 * interaction ends and notifies SwipeAware holders.
 */
package app.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

  /**
   * Called once per completed swipe with the row's adapter position.
   */
  public final SwipeListener listener;

  public Drawable background;
  public Drawable deleteIcon;
  public int iconMargin;
  /**
   * Both derive from the screen width: e.g. 1080 px gives a margin of 108 and a spacing of 216.
   */
  public int iconSpacing;

  public SwipeDeleteCallback(SwipeListener listener, Context context) {
    // Drag flags 0 and swipe flag LEFT: rows can only be swiped toward the left, never dragged.
    super(0, ItemTouchHelper.LEFT);
    this.listener = listener;

    this.background = new ColorDrawable(ContextCompat.getColor(context, R.color.gray));
    this.deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_bin);
    // SRC_ATOP tints every opaque pixel of the icon white while keeping its shape.
    this.deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP );

    iconMargin = (int) (0.1 * DisplayUtils.getScreenWidth());
    iconSpacing = 2 * iconMargin;

  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // getAdapterPosition can be NO_POSITION (-1) if the adapter changed before this call; the
    // listener receives it as is.
    listener.onItemSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);

    // onChildDraw leaves alpha below 1 mid-swipe, and super resets only the view's translation, so
    // a recycled or snapped-back row would otherwise stay faded.
    viewHolder.itemView.setAlpha(1.0f);

    if (viewHolder instanceof SwipeAware) {
      ((SwipeAware) viewHolder).onSwipeStarted();
    }

  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          float dX, float dY, int actionState, boolean isCurrentlyActive) {
    // Drawing is skipped entirely unless the row is of view type 0.
    if (viewHolder.getItemViewType() == 0) {
      if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
        View itemView = viewHolder.itemView;

        // dX is negative for a left swipe, hence the abs; e.g. dX of -270 on a 1080 px row gives
        // an alpha of 0.75.
        float alpha = 1 - (Math.abs(dX) / viewHolder.itemView.getWidth());
        viewHolder.itemView.setAlpha(alpha);
        // This branch never calls super, so translation is set here to keep the row following the
        // finger.
        viewHolder.itemView.setTranslationX(dX);

        // The strip spans from the row's moved right edge to its laid-out right edge, which
        // translation does not change, i.e. the gap the swipe uncovers.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);

        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();

        int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - iconMargin;
        // Centres the icon vertically within the row.
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        // While the swipe is shorter than iconSpacing, the icon is pushed right by the rest: e.g.
        // spacing 216 and dX -100 shift it 116 px; from dX -216 on it stays put.
        if (dX > -iconSpacing) {
          deleteIconLeft += iconSpacing + (int) dX;
          deleteIconRight += iconSpacing + (int) dX;
        }

        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteIcon.draw(c);
      } else {
        // Non-swipe states such as drag use the default behaviour, which translates the view by dX
        // and dY.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
    }
  }

}
