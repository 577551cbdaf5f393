/*
 * Resolves the speed-rating colours from the current theme once and hands them out by rating. init
 * reads eight theme attributes into the fields, so every getter returns 0 until init has run with
 * a themed context, and the values stay fixed until init is called again. getColorForPerformance
 * maps a Rating to one of the stored fill colours. getColorAttrForPerformance and getAttrColor
 * instead resolve an attribute against a given context's theme at each call.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import app.speedtest.core.result.Rating;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Handles retrieving color information from the theme
 */

public enum ThemeColors {
    INSTANCE;

    //region private

    public int mColorAwesome;
    public int mColorVeryGood;
    public int mColorOk;
    public int mColorPoor;
    public int mColorAwesomeText;
    public int mColorVeryGoodText;
    public int mColorOkText;
    public int mColorPoorText;

    //endregion

    //region public

    public static final String TAG = "ColorResolver";

    public int getColorForPerformance(Rating rating) {
       // A missing rating is shown with the poor colour.
       if (rating == null) {
           return getColorPoor();
       }
        switch (rating) {
            case AWESOME:
                return getColorAwesome();
            case VERY_GOOD:
                return getColorVeryGood();
            case OK:
                return getColorOk();
            case POOR:
            default:
                    return getColorPoor();
        }
    }

    public int getColorAttrForPerformance(Rating rating) {
        // Returns an attribute id, not a colour, for use with getAttrColor. A rating matched by
        // none of the named cases falls to the awesome attribute through the default label.
        switch (rating) {
            case AWESOME:
            default:
                return R.attr.speed_awesome;
            case VERY_GOOD:
                return R.attr.speed_very_good;
            case OK:
                return R.attr.speed_ok;
            case POOR:
                return R.attr.speed_poor;
        }
    }

    public int getAttrColor(Context context, int resAttrId) {
        TypedValue typedValue = new TypedValue();
        // resolve the attribute
        context.getTheme().resolveAttribute(resAttrId, typedValue, true);
        return typedValue.data;
    }

    public int getColorAwesome() {
        return mColorAwesome;
    }

    public int getColorVeryGood() {
        return mColorVeryGood;
    }

    public int getColorOk() {
        return mColorOk;
    }

    public int getColorPoor() {
        return mColorPoor;
    }

    public int getColorAwesomeText() {
        return mColorAwesomeText;
    }

    public int getColorVeryGoodText() {
        return mColorVeryGoodText;
    }

    public int getColorOkText() {
        return mColorOkText;
    }

    public int getColorPoorText() {
        return mColorPoorText;
    }

    @SuppressLint("ResourceType")
    public void init(Context context) {
        int[] attrs = new int[]{
                R.attr.speed_awesome,
                R.attr.speed_very_good,
                R.attr.speed_ok,
                R.attr.speed_poor,
                R.attr.speed_awesome_text,
                R.attr.speed_very_good_text,
                R.attr.speed_ok_text,
                R.attr.speed_poor_text,
        };
        // Index i of the TypedArray matches position i in attrs, so the getColor indices below
        // must follow this order. The second argument to each getColor is used when the theme does
        // not define that attribute.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);

        mColorAwesome = typedArray.getColor(0, Color.YELLOW);
        mColorVeryGood = typedArray.getColor(1, Color.RED);
        mColorOk = typedArray.getColor(2, Color.MAGENTA);
        mColorPoor = typedArray.getColor(3, Color.GRAY);

        mColorAwesomeText = typedArray.getColor(4, Color.WHITE);
        mColorVeryGoodText = typedArray.getColor(5, Color.WHITE);
        mColorOkText = typedArray.getColor(6, Color.WHITE);
        mColorPoorText = typedArray.getColor(7, Color.GRAY);

        // recycle returns the array to the shared pool, so it must come after the last read.
        typedArray.recycle();
    }

    //endregion
}
