/*
 * Static helpers shared across the app's screens: converting dp to pixels, parsing HTML and
 * routing its links to a callback, starting activities with a slide animation, and opening system
 * settings screens. They also query keyboard, network, location and foreground state. Apart from a
 * Random instance, the class holds no state, and each method works from its arguments, a system
 * service or app resources. updateSpeedCircle picks Kbps, Mbps or Gbps for a Circle view, and
 * applyColorBlindTheme sets the activity theme from the saved colour-blind mode. Failed lookups of
 * settings, packages or the SDK are logged through AppContext and turned into a fallback value.
 */
package app.util3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import app.apikey.EncodedKey;
import app.preferences.AppPreferences;
import app.util2.AppContext;

import com.raltatia.datacollection.exceptions.ApiKeyErrorException;
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Display and Layout helper methods
 */

public class DisplayUtils {
    public static Random random = new Random();

    // -- public

    public static void hideKeyboard( View view ) {
        // Uses the application context's input method service; the view's window token tells it
        // which window's keyboard to close. A null service leaves the keyboard as it is.
        InputMethodManager imm = (InputMethodManager)view.getContext().getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        if (imm != null) {
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

    /**
     * Replaces url span in Spanned with clickable span
     * @param html html text containing anchor tags
     * @return appended span containing click event
     */
    public static Spannable replaceUrlSpans( Spanned html, UrlClickableSpan.LinkClickCallback listener ) {
        // Copies the parsed HTML into a mutable SpannableString so spans can be swapped. Each
        // URLSpan is removed and replaced by a UrlClickableSpan over the same start, end and
        // flags, so a tap goes to the listener with the link's URL.
        SpannableString spannableString = new SpannableString( html );
        URLSpan[] spans = spannableString.getSpans( 0, spannableString.length(), URLSpan.class );
        for (URLSpan span : spans) {
            int start = spannableString.getSpanStart( span );
            int end = spannableString.getSpanEnd( span );
            int flags = spannableString.getSpanFlags( span );
            spannableString.removeSpan( span );
            spannableString.setSpan( new UrlClickableSpan( span.getURL(), listener ), start, end, flags );
        }
        return spannableString;
    }

    public static float dpToPxFloat( Context context, float dp ) {
        Resources r = context.getResources();
        // Returns the exact, unrounded pixel size, for callers that need fractions.
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics() );
    }

    public static int dpToPx( Context context, int dp ) {
        Resources r = context.getResources();
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml( String html ) {
        // Android 7.0 added the overload that takes a flag and deprecated the single-argument one;
        // legacy mode keeps the parsing the same on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For 7.0+ Devices (Nougat)
            return Html.fromHtml( html, Html.FROM_HTML_MODE_LEGACY );
        } else {
            // For Lower Devices
            return Html.fromHtml( html );
        }
    }



    public static int[] getLocationOnScreen( View view ) {
        int[] location = new int[]{0, 0};
        // The array is filled with x at index 0 and y at index 1, in screen pixels.
        view.getLocationOnScreen( location );
        return location;
    }

    public static int getScreenHeight() {
        // Reads system-wide resources, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getAppVersion(Context context) {
        // Builds "name (code)" from the package info, looking it up once for each part. A failed
        // lookup is logged; the name falls back to "unknown" and the code gets its own fallback
        // text.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            AppContext.logError("Utils", e);
            versionName = "unknown";
        }

        String versionCode = "";
        try {
            // Appending to the empty string turns the int version code into text.
            versionCode = versionCode + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            AppContext.logError("Utils", e);
            versionCode = "()";
        }

        return versionName + " (" + versionCode + ")";
    }

    public static int getMonsterDrawableId() {
        return R.drawable.monster;
    }

    /**
     * Common function to start activity, optionally with slide animation
     */
    public static void startActivityWithAnimation(Context pContext, Intent pIntent, boolean pAnimate) {
        if (pAnimate) {
            // -- with animation
            Bundle animation = ActivityOptions.makeCustomAnimation(
                    pContext,
                    R.anim.anim_slide_from_right, R.anim.anim_slide_to_left ).toBundle();
            // The custom animation slides the new screen in from the right while the current one
            // leaves to the left; it only takes effect because the bundle is passed to
            // startActivity.
            pContext.startActivity( pIntent, animation );
        }
        else {
            // -- without animation
            pContext.startActivity( pIntent );
        }
    }


    /**
     * Common function to start activity for result with slide animation;
     * the animation is optional and the request code is used either way
     */
    public static void startActivityForResultWithAnimation(Activity pActivity, Intent pIntent, boolean pAnimate, int pRequestCode) {
        if (pAnimate) {
            // -- with animation
            Bundle animation = ActivityOptions.makeCustomAnimation( pActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left ).toBundle();
            // The request code is used on both paths.
            pActivity.startActivityForResult( pIntent, pRequestCode, animation );
        }
        else {
            // -- without animation
            pActivity.startActivityForResult( pIntent, pRequestCode );
        }
    }



    public static void openDataUsageSettings(Context context) {
        try {
            Intent intent = new Intent( Intent.ACTION_MAIN, null );
            // Targets the system Settings data usage activity by explicit component. On a device
            // without that activity, the exception is logged and nothing opens.
            intent.setComponent( new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity" ) );
            context.startActivity( intent );
        } catch (ActivityNotFoundException | IllegalStateException e) {
            AppContext.logError("Utils", e);
        }
    }


    public static boolean initDataCollection(final Context context, final boolean enablePermissions) {
        // Returns whatever AppContext.initialiseSdk reports for the key and the permission flag.
        // The SDK's not-initialised and bad-key exceptions are logged and reported as false.
        try {
            return AppContext.initialiseSdk(context, new EncodedKey( "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg==" ), enablePermissions);
        }
        catch( final SdkNotInitialisedException | ApiKeyErrorException e ) {
            AppContext.logError("Utils", e);
            return false;
        }
    }



    /**
     * @return true if the active network is not null and connected or connecting, false otherwise
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // A missing connectivity service counts as disconnected. A network that is still
        // connecting already returns true.
        if(conn!=null){
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        } else {
            return false;
        }
    }

    /**
     * Check if fragment is active.
     *
     * @return true if active, false otherwise.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        // A fragment being removed can still be added, so both checks are needed to treat it as
        // inactive.
        return !fragment.isRemoving() && fragment.isAdded();
    }

    /**
     * Checking if Location is enabled.
     *
     * @return true if enabled, false otherwise.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        // From KitKat on, the single LOCATION_MODE setting decides: any mode other than off counts
        // as enabled, and a missing setting counts as disabled. Earlier versions store the list of
        // allowed providers instead, where any non-empty value means at least one provider is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                AppContext.logError("Utils", e);
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            try {
                locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            } catch (Exception e) {
                AppContext.logError("Utils", e);
                return false;
            }

            return !TextUtils.isEmpty(locationProviders);
        }
    }


    /**
     * Check is app is in foreground
     * @return true if in foreground, false otherwise
     */
    public static boolean isAppInForeground(Context context) {
        // Finds this process's entry in the running process list by pid and returns true only if
        // that entry's name matches the app's package name. A missing service or a null list is
        // treated as empty, which gives false.
        int myPid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> procInfos = (mActivityManager == null)
                ? new ArrayList<ActivityManager.RunningAppProcessInfo>()
                : mActivityManager.getRunningAppProcesses();

        if (procInfos == null) {
            procInfos = new ArrayList<>();
        }

        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.pid == myPid) {
                String currentProcName = procInfo.processName;
                return currentProcName != null &&
                        currentProcName.equals( "meteor.test.and.grade.internet.connection.speed" );
            }
        }
        return false;
    }

    /**
     * @return true if the current connection is mobile, false otherwise
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        if (connectivityManager != null) {
            // Looks only at the mobile network type, so the result can be true while another
            // network is the active one. A null result means the device reports no mobile network.
            NetworkInfo mobile = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            return mobile != null && mobile.isConnected();
        }
        return false;
    }

    /**
     * Opening application settings screen
     * @param activity in which action was performed
     */
    public static void openAppSettings(Activity activity) {
        // Opens this app's own details page in system settings through a package URI; NEW_TASK
        // starts that screen in a task of its own.
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts( "package", activity.getPackageName(), null ) );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        activity.startActivity( intent );
    }

    public static void showSoftInput(View editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as implicit rather than forced.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     *
     * Function that determine which speed unit use for each download result case
     */
    public static void updateSpeedCircle(Context context, Circle pResultCircle, float pMaxSpeedUnit, long pSpeed, boolean pIsAnimate) {
        // pSpeed is treated as Kbps and pMaxSpeedUnit as Mbps. Below 1,000 the Kbps unit is shown
        // and the max is scaled up by 1,000. Below 1,000,000 the Mbps unit is shown with the speed
        // divided by 1,000, and above that Gbps. For example, 25,000 gives 25.0 Mbps against the
        // max as given, and 1,500,000 gives 1.5 Gbps against the max divided by 1,000. When
        // pIsAnimate is false, only the max and unit change and the shown value is left as it was.
        if (pSpeed < 1_000) {                     // -- KBPS
            // UI Unit: Kbps
            String speedUnit = context.getString(R.string.kbps);
            // UI Max Speed Unit: Kbps
            float maxSpeedUnit = pMaxSpeedUnit * 1_000f;
            // UI Download speed : Kbps
            float kbpsDownloadSpeed = (float)pSpeed;
            // UI: update
            // -- sets max value
            pResultCircle.setMaxValue( maxSpeedUnit );
            // -- sets unit
            pResultCircle.setUnit( speedUnit );
            // -- sets value
            if (pIsAnimate) {
                pResultCircle.animateValueTo( kbpsDownloadSpeed );
            }
        }
        else if (pSpeed < 1_000_000) {             // -- MBPS
            // UI Unit: Mbps
            String speedUnit = context.getString(R.string.mbps);
            // UI max speed unit: Mbps
            float maxSpeedUnit = pMaxSpeedUnit;
            // UI Download speed : Mbps
            float mbpsDownloadSpeed = pSpeed / 1_000f;

            // UI: update
            // -- sets max value
            pResultCircle.setMaxValue( maxSpeedUnit );
            // -- sets unit
            pResultCircle.setUnit( speedUnit );
            // -- sets value
            if (pIsAnimate) {
                pResultCircle.animateValueTo( mbpsDownloadSpeed );
            }
        }
        else {                                    // -- GBPS
            // UI Unit: Gbps
            String speedUnit = context.getString(R.string.gbps);
            // UI max speed unit: Gbps
            float maxSpeedUnit = pMaxSpeedUnit / 1_000f;
            // UI Download speed : Gbps
            float gbpsDownloadSpeed = pSpeed / 1_000_000f;

            // UI: update
            // -- sets max value
            pResultCircle.setMaxValue( maxSpeedUnit );
            // -- sets unit
            pResultCircle.setUnit( speedUnit );
            // -- sets value
            if (pIsAnimate) {
                pResultCircle.animateValueTo( gbpsDownloadSpeed );
            }
        }
    }

    /**
     * Apply the theme, based on the preferences.
     */
    public static void applyColorBlindTheme(Activity activity) {
        // Must run before the activity inflates its views for the theme to apply. A mode matched
        // by neither case leaves the current theme unchanged.
        switch (AppPreferences.getInstance().getColorBlindMode()) {
            case NORMAL_VISION:
                activity.setTheme(R.style.AppTheme);
                break;

            case RED_GREEN_COLOR_BLIND:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
        }
    }
}
