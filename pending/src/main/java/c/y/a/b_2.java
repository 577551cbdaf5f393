/*
 * Combines o.L for the pager with o.d for each child of the ViewPager, keeping the smallest of
 * each of the four values in one reused Rect, and returns insets.f with them. When insets.e() is
 * true the o.L result is returned unchanged and no child is visited.
 */
package c.y.a;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import c.g.l.k_2;
import c.g.l.o;
import c.g.l.x;

public class b_2 implements k_2 {
    public final ViewPager b;
    public final Rect a;

    public b_2(ViewPager viewPager) {
        this.b = viewPager;
        this.a = new Rect();
    }

    @Override
    public x a(View view, x windowInsets) {
        x insets = o.L(view, windowInsets);
        if (insets.e()) {
            return insets;
        }
        Rect rect = this.a;
        rect.left = insets.b();
        rect.top = insets.d();
        rect.right = insets.c();
        rect.bottom = insets.a();
        int childCount = this.b.getChildCount();
        for (int i = 0; i < childCount; i++) {
            x childInsets = o.d(this.b.getChildAt(i), insets);
            // Each side keeps its minimum: if o.L gives 10 for b() and two children give 4 and 7,
            // rect.left ends at 4.
            rect.left = Math.min(childInsets.b(), rect.left);
            rect.top = Math.min(childInsets.d(), rect.top);
            rect.right = Math.min(childInsets.c(), rect.right);
            rect.bottom = Math.min(childInsets.a(), rect.bottom);
        }
        return insets.f(rect.left, rect.top, rect.right, rect.bottom);
    }
}
