package meteor.test.and.grade.internet.connection.speed.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.Rating;
import app.speedtest2.SpeedTestResult;
import app.util3.DisplayUtils;
import app.util3.ThemeColors;

import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * Draws stored speed test results as markers on a map: one marker per result, keyed by the
 * result's id, showing the result's name on a label coloured by its overall rating.
 */
public class MapHelper {

    /** Where the camera goes when there is no location to show (with zoom 0: the whole world). */
    public static final LatLng DEFAULT_LAT_LNG = new LatLng(0.0, 0.0);

    public final Context context;
    public final IconFactory iconFactory;
    public final Map<Long, Marker> markers = new HashMap<>();
    public GoogleMap map;

    public MapHelper(Context context) {
        this.context = context;
        this.iconFactory = new IconFactory(context);
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void setStyle(MapStyleOptions style) {
        if (map != null) {
            map.setMapStyle(style);
        }
    }

    /**
     * Adds the marker of one result (results without a location are skipped); zIndex orders
     * overlapping markers, the higher on top.
     */
    public void addMarker(SpeedTestResult result, float zIndex) {
        if (map == null || result == null || (result.latitude == 0.0 && result.longitude == 0.0)) {
            return;
        }
        PerformanceConfigLoader loader = Application.getConnectivityTracker();
        loader.ensureLoaded();
        Rating rating = AppConfig.rateResult(loader.overallRequirements, result);
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .icon(iconFactory.createIcon(result.name, rating))
                .zIndex(zIndex));
        marker.setTag(result);
        Marker old = markers.put(result.id, marker);
        if (old != null) {
            old.remove();
        }
    }

    /** Takes the result's marker off the map. */
    public void removeResult(SpeedTestResult result) {
        Marker marker = markers.remove(result.id);
        if (marker != null) {
            marker.remove();
        }
    }

    /**
     * Builds marker icons: the name in white on a rounded label of the rating's colour.
     */
    public static class IconFactory {
        public final Context context;

        public IconFactory(Context context) {
            this.context = context;
        }

        public BitmapDescriptor createIcon(String name, Rating rating) {
            String text = name == null ? "" : name;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(DisplayUtils.dpToPx(context, 12));
            int padding = DisplayUtils.dpToPx(context, 6);
            int width = (int) textPaint.measureText(text) + 2 * padding;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int height = (int) (metrics.descent - metrics.ascent) + 2 * padding;

            Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(ThemeColors.INSTANCE.getColorForPerformance(rating == null ? Rating.POOR : rating));
            canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, background);
            canvas.drawText(text, padding, padding - metrics.ascent, textPaint);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }
}
