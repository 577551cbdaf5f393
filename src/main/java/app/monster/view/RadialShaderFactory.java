/*
 * Supplies the overlay's shader whenever the drawable is resized: a radial gradient centred on the
 * highlighted view, with radius twice its width and clamped so the scrim fills beyond it.
 */
package app.monster.view;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import app.util3.DisplayUtils;

public class RadialShaderFactory extends ShapeDrawable.ShaderFactory {

    public final MonsterDialog dialog;

    public RadialShaderFactory(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Shader resize(int width, int height) {
        // For example, an 80 x 40 view at screen (100, 500) gives centre (140, 520) and radius
        // 160.
        int[] tl = DisplayUtils.getLocationOnScreen(dialog.highlightedView);

        // transparent spot centred on the highlighted view, fading into the scrim colour
        return new RadialGradient(tl[0] + dialog.highlightedView.getWidth() / 2, tl[1] + dialog.highlightedView.getHeight() / 2, dialog.highlightedView.getWidth() * 2, Color.TRANSPARENT, MonsterDialog.scrimColor, Shader.TileMode.CLAMP);
    }

}
