/*
 * Finds the share layout inside a given view, keeps its result and apps image views, and records
 * the layout's width and height. The sizes are read once right away and again on the first global
 * layout pass. drawViewToImage renders any view into a new ARGB bitmap the size of that view and
 * sets the bitmap on an image view, such as the ones found here.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Holds the share layout and its image views, tracks the layout size
 * and draws views into image views.
 */
public class ScreenshotHelper {
    public Context context;
    public ImageView resultView;
    public ImageView appsView;
    public LinearLayout layout;
    public int layoutHeight = 0;
    public int layoutWidth = 0;

    public ScreenshotHelper(View v) {
        // A null view leaves every field at its default, with both sizes at 0.
        if (v == null) return;

        context = v.getContext();

        // Find layout
        layout = v.findViewById(R.id.layout_share);
        if (layout == null) {
            throw new IllegalArgumentException("Layout is empty!");
        }

        // Find views
        resultView = layout.findViewById(R.id.result);
        appsView = layout.findViewById(R.id.apps);

        ViewTreeObserver vto = layout.getViewTreeObserver();
        // Sizes are 0 before the first layout, so this listener records them once the layout is
        // measured. It removes itself so it runs only once, and only positive values overwrite the
        // fields.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = layout.getHeight();
                if (height > 0) layoutHeight = height;
                int width = layout.getWidth();
                if (width > 0) layoutWidth = width;
            }
        });
        // Also reads the sizes right away, which covers a layout that was already measured when
        // this object was built.
        int height = layout.getHeight();
        if (height > 0) layoutHeight = height;
        int width = layout.getWidth();
        if (width > 0) layoutWidth = width;
    }

    public void drawViewToImage(View view, ImageView imageView) {
        if (view == null) return;
        int h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Re-applies the view's current bounds before drawing it onto the bitmap canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        imageView.setImageBitmap(bitmap);
    }
}
