/*
 * Shows a rating as a tinted text badge. A Rating selects a localized label, a background drawable
 * with or without shadow, a tint and a text color from ThemeColors. XML attributes can then
 * replace the label text and its color. setShowShadow and setStyle only record flags, so they must
 * come before setPerformance and setLabelText to affect the background or the one-character bold
 * label.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.util2.AppContext;

import app.speedtest.core.result.Rating;
import app.util3.DisplayUtils;
import app.util3.ThemeColors;

import meteor.test.and.grade.internet.connection.speed.R;

public class CircularTextView extends AppCompatTextView {
    public static final int defaultLabelTextColor = Color.parseColor("#FFFFFF");

    public Rating performance;
    public int labelTextColor = 0;
    public String labelText;
    public boolean showShadow = false;
    public boolean bold = false;
    /**
     * Kept for the resource lookups in setPerformance and the theme used in setColorByResult.
     */
    public Context context;


    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.body));
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

        try {
            //getting values from xml
            final boolean b = typedArray.getBoolean(9, false);
            setStyle(b);

            // Must be set before setPerformance builds the background, which picks the shadow
            // variant from this flag.
            final boolean showShadow = typedArray.getBoolean(11, false);
            setShowShadow(showShadow);

            final int i = typedArray.getInteger(25, 0);
            setPerformance(i);

            // Applied after the rating, so a non-empty XML label replaces the rating text; null or
            // empty keeps it.
            final String labelText = typedArray.getString(3);
            setLabelText(labelText);

            // Always applied, so it overrides the text color chosen from the rating; white when
            // the attribute is absent.
            final int labelColor = typedArray.getColor(4, defaultLabelTextColor);
            setLabelTextColor(labelColor);

        } catch (Exception ex) {
            // Any failure is logged, and the view keeps whatever was applied before it.
            AppContext.logError("CircularTextView", ex);
        } finally {
            typedArray.recycle();
        }

        applyPaddingAndGravity();
    }

    /**
     * Maps 3, 2 and 1 to AWESOME, VERY_GOOD and OK; every other code, including the default 0,
     * gives POOR.
     */
    private void setPerformance(int i) {
        switch (i) {
            case 3:
                setPerformance(Rating.AWESOME);
                break;
            case 2:
                setPerformance(Rating.VERY_GOOD);
                break;
            case 1:
                setPerformance(Rating.OK);
                break;
            default:
                setPerformance(Rating.POOR);
                break;
        }
    }

    private void setColorByResult(Rating result) {
        this.performance = result;

        int backgroundResId, color, drawableTextColor;
        // Each rating's two background ids differ only in the shadow variant.
        switch (result) {
            case AWESOME:
                backgroundResId = showShadow ? R.drawable.background_color_4_border_transparent_with_shadow : R.drawable.background_color_4_border_transparent;
                color = ThemeColors.INSTANCE.getColorAwesome();
                drawableTextColor = ThemeColors.INSTANCE.getColorAwesomeText();
                break;
            case VERY_GOOD:
                backgroundResId = showShadow ? R.drawable.background_color_3_border_transparent_with_shadow : R.drawable.background_color_3_border_transparent;
                color = ThemeColors.INSTANCE.getColorVeryGood();
                drawableTextColor = ThemeColors.INSTANCE.getColorVeryGoodText();
                break;
            case OK:
                backgroundResId = showShadow ? R.drawable.background_color_2_border_transparent_with_shadow : R.drawable.background_color_2_border_transparent;
                color = ThemeColors.INSTANCE.getColorOk();
                drawableTextColor = ThemeColors.INSTANCE.getColorOkText();
                break;
            default:
                backgroundResId = showShadow ? R.drawable.background_color_1_border_transparent_with_shadow : R.drawable.background_color_1_border_transparent;
                color = ThemeColors.INSTANCE.getColorPoor();
                drawableTextColor = ThemeColors.INSTANCE.getColorPoorText();
                break;
        }

        Drawable shadowDrawable;
        if (Build.VERSION.SDK_INT >= 21) {
            shadowDrawable = getResources().getDrawable(R.drawable.label_shadow, context.getTheme());
        } else {
            shadowDrawable = getResources().getDrawable(R.drawable.label_shadow);
        }
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(backgroundResId);
        if (layerDrawable != null) {
            // Mutated before tinting so the color filter does not change the drawable state shared
            // with other users of the same resource; SRC_ATOP tints only pixels already drawn.
            layerDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            setBackgroundDrawable(layerDrawable);
            if (shadowDrawable != null) {
                // Replaces the layer with id labelShadow inside the tinted background.
                layerDrawable.setDrawableByLayerId(R.id.labelShadow, shadowDrawable);
            }
        } else {
            setBackgroundResource(backgroundResId);
        }

        // setLabelTextColor can later override this color.
        setTextColor(drawableTextColor);
        applyPaddingAndGravity();
    }


    /**
     * Centers text with 10 dp start/end and 5 dp top/bottom padding, relative so start and end
     * follow layout direction. Reapplied after a background change because setting a background
     * drawable can also change the view's padding.
     */
    public void applyPaddingAndGravity() {
        setGravity(Gravity.CENTER);
        int paddingPx = DisplayUtils.dpToPx(getContext(), 10);
        int paddingPxTopBottom = DisplayUtils.dpToPx(getContext(), 5);
        setPaddingRelative(paddingPx, paddingPxTopBottom, paddingPx, paddingPxTopBottom);
    }

    public String getLabelText() {
        return labelText;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public Rating getPerformance() {
        return (performance);
    }

    /**
     * Null or empty input keeps the previous text. In bold style only the first character is
     * shown, while getLabelText still returns the full string.
     */
    public void setLabelText(String labelText) {
        if (labelText == null || labelText.isEmpty()) {
            return;
        }
        this.labelText = labelText;
        String text = bold ? String.valueOf(labelText.charAt(0)) : labelText;
        setText(text);
        postInvalidate();
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
        setTextColor(labelTextColor);
        postInvalidate();
    }

    /**
     * Only stores the flag; the background changes on the next setPerformance call.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        postInvalidate();
    }

    /**
     * Bold is applied only when true; false records the flag but leaves the current typeface
     * unchanged.
     */
    public void setStyle(boolean bold) {
        this.bold = bold;
        if (bold) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Null is ignored. Each rating loads its label string and restyles the badge through
     * setColorByResult, then the string goes through setLabelText, so bold style shortens it to
     * one character.
     */
    public void setPerformance(Rating result) {
        if (result == null) {
            return;
        }
        this.performance = result;
        String resultStr;
        switch (result) {
            case AWESOME:
                resultStr = context.getResources().getString(R.string.result_awesome);
                setColorByResult(result);
                break;
            case VERY_GOOD:
                resultStr = context.getResources().getString(R.string.result_very_good);
                setColorByResult(result);
                break;
            case OK:
                resultStr = context.getResources().getString(R.string.result_good);
                setColorByResult(result);
                break;
            default:
                resultStr = context.getResources().getString(R.string.result_poor);
                setColorByResult(result);
                break;
        }
        setLabelText(resultStr);
    }
}
