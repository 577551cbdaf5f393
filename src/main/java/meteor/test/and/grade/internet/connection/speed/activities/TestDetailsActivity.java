/*
 * Loads one saved speed test by the id passed in the starting intent and fills the header, the
 * download, upload and ping circles, the data-used figures, the coordinates and the IPs. It also
 * builds a row of per-app ratings from JSON stored with the test, and when the test has none it
 * computes that JSON from the current config and stores it first. The circle maximums come from
 * the overall performance requirements, which are loaded before the test is read. The map is
 * requested on every resume and drawn in onMapReady through a MapHelper that onStop clears.
 * Renaming switches between an edit field and a label and saves on a background task, and the
 * share action renders a layout to a JPEG in the cache and offers it through a chooser.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.share.ScreenshotHelper;
import app.util2.AppContext;

import app.ui.listeners.BackClickListener;
import app.ui.listeners.RenameEditorActionListener;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.ChoiceLoader;
import app.speedtest2.ResultTicker;
import app.speedtest2.SpeedTestResult;
import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.PerformanceRequirements;
import app.speedtest.core.result.Rating;
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper;
import app.util3.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one stored speed test, with its rating circles, app ratings, location, IPs and map. It
 * serves as the map-ready callback, so onMapReady() runs once the map is ready.
 */
public class TestDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Row read from the database in onCreate; it stays null when the intent has no id, and
     * onMapReady then hides the map.
     */
    public SpeedTestResult speedTest;

    public TextView timeAgoView;
    public CircularTextView performanceView;

    public TextView nameView;
    public EditText nameEdit;

    public LinearLayout historyLayout;
    public LinearLayout circlesRow;
    public LinearLayout appRow;

    public CircularTextView downloadPerformanceView;
    public Circle downloadCircle;

    public CircularTextView uploadPerformanceView;
    public Circle uploadCircle;

    public CircularTextView pingPerformanceView;
    public Circle pingCircle;

    public TextView downloadDataUsedView;
    public TextView uploadDataUsedView;

    public MapFragment mapFragment;
    public MapHelper mapHelper;

    public TextView latitudeView;
    public TextView longitudeView;
    public TextView internalIpView;
    public TextView externalIpView;

    /**
     * Static, so every instance of this screen shares one value; onCreate sets it from the AWESOME
     * download requirement divided by 1000 before any circle uses it.
     */
    public static float maxDownloadSpeed;
    public static float maxUploadSpeed;

    /**
     * Wraps speedTest with its ratings, colours, time-ago text and editing flag; it stays null
     * when no id was passed, and onCreate then leaves every view unfilled.
     */
    public ResultTicker testItem;
    /**
     * Set once a rename is saved; onBackPressed turns it into result code 1 instead of -1 for the
     * caller.
     */
    public boolean nameChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);

        // set toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Only the first action bar call is guarded. If getSupportActionBar() returns null, the
        // next call still throws.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContext.logError("TestDetailsActivity", e);
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.speed_test_details);

        myToolbar.setNavigationOnClickListener(new BackClickListener(this));

        // find views
        RelativeLayout rootTestDetails = findViewById(R.id.rootTestDetails);
        RelativeLayout rlHistoryRowHeader = rootTestDetails.findViewById(R.id.layoutHistoryRowHeader);
        rlHistoryRowHeader.setClickable(false);

        circlesRow = rootTestDetails.findViewById(R.id.layoutCirclesRow);
        appRow = rootTestDetails.findViewById(R.id.layoutAppRow);
        nameEdit = rootTestDetails.findViewById(R.id.etName);
        nameView = rootTestDetails.findViewById(R.id.tvName);
        timeAgoView = rootTestDetails.findViewById(R.id.tvTimeAgo);
        performanceView = rootTestDetails.findViewById(R.id.ctvPerformance);
        historyLayout = rootTestDetails.findViewById(R.id.layoutHistoryTestDetails);
        downloadPerformanceView = rootTestDetails.findViewById(R.id.ctvDownload);
        downloadCircle = rootTestDetails.findViewById(R.id.cDownload);
        uploadPerformanceView = rootTestDetails.findViewById(R.id.ctvUpload);
        uploadCircle = rootTestDetails.findViewById(R.id.cUpload);
        pingPerformanceView = rootTestDetails.findViewById(R.id.ctvPing);
        pingCircle = rootTestDetails.findViewById(R.id.cPing);
        downloadDataUsedView = rootTestDetails.findViewById(R.id.tvDownloadDataUsed);
        uploadDataUsedView = rootTestDetails.findViewById(R.id.tvUploadDataUsed);
        latitudeView = rootTestDetails.findViewById(R.id.tvLatitude);
        longitudeView = rootTestDetails.findViewById(R.id.tvLongitude);
        internalIpView = rootTestDetails.findViewById(R.id.tvInternalIp);
        externalIpView = rootTestDetails.findViewById(R.id.tvExternalIp);

        // Both name views get the same gravity, start side for the declared layout direction plus
        // vertical centring, so the label and the edit field line up when they swap.
        int gravity = getResources().getBoolean(R.bool.is_rtl_layout)
                ? Gravity.RIGHT : Gravity.LEFT;
        gravity |= Gravity.CENTER_VERTICAL;

        nameEdit.setGravity(gravity);
        nameView.setGravity(gravity);

        // get max values of circles (for set their max properties)
        PerformanceConfigLoader config = Application.getConnectivityTracker();
        // Must run before overallRequirements is read below, since every circle maximum is taken
        // from it.
        config.ensureLoaded();

        PerformanceRequirements reqs = config.overallRequirements;

        // The ping circle spans latencies from the AWESOME limit up to the POOR limit; for example
        // POOR at 300 and AWESOME at 50 give a range of 250 and an awesome mark of 50.
        int max = (int) reqs.getRequirement(Rating.POOR).maxLatency;
        int awesome = (int) reqs.getRequirement(Rating.AWESOME).maxLatency;
        pingCircle.setMaxValue(max - awesome);
        pingCircle.setMaxAwesomePingValue(awesome);

        // The requirement is divided by 1000 into a float; for example a minimum of 50000 gives a
        // circle maximum of 50.0.
        maxDownloadSpeed = (float) reqs.getRequirement(Rating.AWESOME).minDownload / 1000;
        downloadCircle.setMaxValue(maxDownloadSpeed);

        maxUploadSpeed = (float) reqs.getRequirement(Rating.AWESOME).minUpload / 1000;
        uploadCircle.setMaxValue(maxUploadSpeed);

        // get values for the current speedtest
        Intent intent = getIntent();
        // -1 stands for a missing extra; then nothing is read and testItem stays null.
        long speedTestId = intent.getLongExtra("SPEEDTEST_ID", -1);
        if (speedTestId != -1) {
            SpeedTestDatabase db = SpeedTestDatabase.getInstance(this);
            ChoiceRecordDao speedTestDao = db.choiceRecordDao();
            speedTest = speedTestDao.getById(speedTestId);

            testItem = new ResultTicker(speedTest);
        }

        // set values
        if (testItem != null) {
            nameEdit.setText(testItem.result.name);
            nameView.setText(testItem.result.name);
            timeAgoView.setText(testItem.lastText);
            performanceView.setPerformance(testItem.overallRating);

            historyLayout.setVisibility(View.VISIBLE);

            // The editing flag decides which of the two name views shows; exactly one of them is
            // visible.
            nameEdit.setVisibility(testItem.editing ? View.VISIBLE : View.GONE);
            nameView.setVisibility(testItem.editing ? View.GONE : View.VISIBLE);

            // Both speed circles are reset to zero before updateSpeedCircle is given the trimmed
            // speed and the maximum computed above.
            downloadCircle.setValue(0);
            uploadCircle.setValue(0);

            DisplayUtils.updateSpeedCircle(this, downloadCircle, maxDownloadSpeed, speedTest.downloadSpeedTrimmed, true);
            downloadCircle.setLabel(getResources().getString(R.string.download));
            downloadCircle.setColor(testItem.downloadColor);
            downloadPerformanceView.setPerformance(testItem.downloadRating);

            DisplayUtils.updateSpeedCircle(this, uploadCircle, maxUploadSpeed, speedTest.uploadSpeedTrimmed, true);
            uploadCircle.setLabel(getResources().getString(R.string.upload));
            uploadCircle.setColor(testItem.uploadColor);
            uploadPerformanceView.setPerformance(testItem.uploadRating);

            pingCircle.setLabel(getResources().getString(R.string.ping));
            pingCircle.setColor(testItem.latencyColor);
            // The start point depends on the rating: an AWESOME latency starts at the circle's
            // maximum and any other rating at its minimum, and animateValueTo then moves it to the
            // measured minimum median latency.
            if (testItem.latencyRating == Rating.AWESOME) {
                pingCircle.setValue(pingCircle.getMaxValue());
            } else {
                pingCircle.setValue(pingCircle.getMinValue());
            }

            pingCircle.animateValueTo(testItem.result.minMedianLatency);
            pingPerformanceView.setPerformance(testItem.latencyRating);

            // The trimmed speed is multiplied by 10, divided by 8 and rounded, then divided by
            // 1000; a trimmed speed of 20000 gives round(25000.0) / 1000 = 25.00 before the mb
            // string.
            float downloadDataUsed = Math.round(testItem.result.downloadSpeedTrimmed * 10L / 8.0F) / 1000.0F;
            // String.format uses the default locale, so the decimal separator follows the device's
            // language.
            downloadDataUsedView.setText(String.format("%.02f", downloadDataUsed) + " "
                    + getResources().getString(R.string.mb));

            float uploadDataUsed = Math.round(testItem.result.uploadSpeedTrimmed * 10L / 8.0F) / 1000.0F;
            uploadDataUsedView.setText(String.format("%.02f", uploadDataUsed) + " "
                    + getResources().getString(R.string.mb));

            // Concatenating with an empty string prints the coordinate in Java's default number
            // form.
            latitudeView.setText("" + testItem.result.latitude);
            longitudeView.setText("" + testItem.result.longitude);

            externalIpView.setText(testItem.result.publicIp);
            internalIpView.setText(testItem.result.internalIp);

            // insert items in appRow (if they exist)
            ArrayList<View> layouts = new ArrayList<>();

            // Null or empty means no app ratings were stored with this test yet.
            String appsPerformanceJson = testItem.result.appsPerformanceAsJsonString;
            // if no apps are saved for this test, build them from the current config and save them
            if (appsPerformanceJson == null || appsPerformanceJson.isEmpty()) {
                ArrayList<AppConfig> apps = new ArrayList<>();
                // Null entries in the rated app list are skipped.
                for (ChoiceLoader ratedApp : Application.getConnectivityTracker().getRatedApps()) {
                    if (ratedApp != null) {
                        apps.add(ratedApp.appConfig);
                    }
                }

                JSONObject appsObject;
                // With no rated apps nothing is stored and appsPerformanceJson keeps its null or
                // empty value, so the parse below fails, is caught, and the app row ends up empty.
                if (apps.isEmpty()) {
                    appsObject = null;
                } else {
                    JSONArray appsArray = new JSONArray();
                    for (AppConfig app : apps) {
                        if (app != null) {
                            try {
                                JSONObject appObject = new JSONObject();
                                appObject.put("name", app.name);
                                appObject.put("icon_id", app.getIconName());
                                // Each app is rated against this test with its own overall
                                // requirements; the stored value is later read back as a string
                                // and matched against rating names in the switch below.
                                appObject.put("performance", AppConfig.rateResult(app.overallRequirements, speedTest));
                                appsArray.put(appObject);
                            } catch (JSONException e) {
                                // An app whose entry fails is logged and left out; the other apps
                                // are still added.
                                AppContext.logError("Utils", e);
                            }
                        }
                    }
                    appsObject = new JSONObject();
                    try {
                        appsObject.put("apps", appsArray);
                    } catch (JSONException e) {
                        AppContext.logError("Utils", e);
                    }
                }

                long testId = speedTest.id;
                // An id of -1 counts as an unsaved test, so nothing is written to the database.
                if (appsObject != null && testId != -1) {
                    // save the apps performance to the existing speedtest
                    SpeedTestDatabase db = SpeedTestDatabase.getInstance(this);
                    ChoiceRecordDao speedTestDao = db.choiceRecordDao();
                    // Once stored, later openings reuse these ratings instead of rating the test
                    // again with whatever config is current then.
                    speedTestDao.updateAppPerformance(testId, appsObject.toString());

                    // read the speedtest from the database again and update the result in testItem
                    testItem.result = speedTestDao.getById(testId);
                    appsPerformanceJson = appsObject.toString();
                }
            }

            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Expected shape is an object whose "apps" array holds objects with "name",
                // "icon_id" and "performance" strings.
                JSONObject obj = new JSONObject(appsPerformanceJson);
                JSONArray apps = obj.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject testAppPerf = apps.getJSONObject(i);

                    ViewGroup viewGroup = null;
                    // Inflated with no parent and not attached; each view is collected in layouts
                    // and added to appRow afterwards.
                    View view = inflater.inflate(R.layout.history_app_performance, viewGroup, false);
                    ImageView ivAppLogo = view.findViewById(R.id.ivAppLogo);
                    ImageView ivAppPerformance = view.findViewById(R.id.ivAppPerformance);
                    TextView appName = view.findViewById(R.id.appName);

                    // getIdentifier looks up a drawable in this package by the stored icon name
                    // and returns 0 when none has that name.
                    int resId = getResources().getIdentifier(testAppPerf.getString("icon_id"), "drawable", getPackageName());
                    ivAppLogo.setImageResource(Integer.parseInt(String.valueOf(resId)));

                    appName.setText(testAppPerf.getString("name"));

                    // Any value other than the three better ratings, POOR or an unknown string
                    // alike, shows the poor circle.
                    switch (testAppPerf.getString("performance")) {
                        case "AWESOME":
                            ivAppPerformance.setImageResource(R.drawable.shape_circle_awesome);
                            break;

                        case "VERY_GOOD":
                            ivAppPerformance.setImageResource(R.drawable.shape_circle_very_good);
                            break;

                        case "OK":
                            ivAppPerformance.setImageResource(R.drawable.shape_circle_ok);
                            break;

                        case "POOR":
                        default:
                            ivAppPerformance.setImageResource(R.drawable.shape_circle_poor);
                            break;
                    }

                    layouts.add(view);
                }
            } catch (JSONException | NullPointerException e) {
                AppContext.logError("TestDetailsActivity", e);
            }

            // Whatever the row held before is removed so only the parsed app views remain.
            appRow.removeAllViews();
            for (View view : layouts) {
                appRow.addView(view);
            }
            // The weight sum equals the number of app views, so the row's width is shared out
            // among them by their layout weights.
            appRow.setWeightSum(layouts.size());

            // set listeners
            nameEdit.setOnEditorActionListener(new RenameEditorActionListener(this));
        }

        // map view
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With no helper there is nothing to draw through, so the map is left untouched.
        if (mapHelper == null) {
            return;
        }
        mapHelper.setMap(googleMap);
        mapHelper.setStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

        // turn off the map's ui controls: the map is a still preview of the test's place
        if (mapHelper.map != null) {
            UiSettings uiSettings = mapHelper.map.getUiSettings();
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
        }

        mapHelper.addMarker(speedTest, 0.0F);

        // move the camera to the test location, slightly shifted north
        MapHelper cameraHelper = mapHelper;
        SpeedTestResult result = speedTest;
        // A location of exactly 0,0 counts as no location here and in the hiding check below; for
        // a test at 52.0, 13.0 the camera centres on 52.0012, 13.0 at zoom 12 over 500 ms, which
        // puts the marker a little below the centre.
        if (result != null && (result.latitude != 0.0 || result.longitude != 0.0) && cameraHelper.map != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(result.latitude + 0.0012, result.longitude), 12.0F);
            cameraHelper.map.animateCamera(cameraUpdate, 500, null);
        }

        // hide the map when the test has no location
        if (speedTest == null || (speedTest.latitude == 0.0 && speedTest.longitude == 0.0)) {
            View mapView = mapFragment.getView();
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 1 tells the caller a rename happened; -1, the value of RESULT_OK, means it did not.
        int resultCode = nameChanged ? 1 : -1;
        Intent resultIntent = new Intent();
        setResult(resultCode, resultIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The edit button runs the same toggle as requestNameToggle, so opening and saving the
        // name go through one path.
        if (id == R.id.action_edit_test_name) {
            toggleNameEdit();
            return true;
        } else if (id == R.id.action_share_test_result) {
            View rootContainerView = findViewById(R.id.layout_share_container);
            ScreenshotHelper shareHelper = new ScreenshotHelper(rootContainerView);
            LinearLayout circles = circlesRow;
            LinearLayout apps = appRow;
            // Nothing is shared unless the helper has a non-zero layout width and height; the same
            // check is repeated before the bitmap is created.
            if (shareHelper.layoutWidth != 0 && shareHelper.layoutHeight != 0) {
                // The circles and the app ratings are copied into the share layout's images.
                shareHelper.drawViewToImage(circles, shareHelper.resultView);
                shareHelper.drawViewToImage(apps, shareHelper.appsView);
                View shareView = shareHelper.layout;
                if (shareView != null) {
                    int width = shareHelper.layoutWidth;
                    int height;
                    File file;
                    // draw the view on a white bitmap and save it as a jpeg in the cache
                    if (width != 0 && (height = shareHelper.layoutHeight) != 0) {
                        // The bitmap is sized to the share layout and holds full ARGB colour.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // -1 is 0xFFFFFFFF, opaque white; it is painted first because JPEG keeps
                        // no alpha and transparent areas would otherwise not come out white.
                        canvas.drawColor(-1);
                        shareView.draw(canvas);
                        // The same name in the cache directory is used every time, so each share
                        // overwrites the previous image.
                        file = new File(shareHelper.context.getCacheDir(), "RaltaTia_SpeedTest.jpg");
                        try {
                            FileOutputStream stream = new FileOutputStream(file);
                            // JPEG at quality 70 keeps the shared file small.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                            stream.flush();
                            stream.close();
                        } catch (FileNotFoundException e) {
                            if (e.getMessage() != null) {
                                e.getMessage();
                            }
                            e.printStackTrace();
                        } catch (IOException e) {
                            if (e.getMessage() != null) {
                                e.getMessage();
                            }
                            e.printStackTrace();
                        }
                        file.getAbsolutePath();
                    } else {
                        file = null;
                    }
                    if (file != null && file.exists()) {
                        // FileProvider throws IllegalArgumentException unless this authority
                        // matches a provider declared in the manifest whose paths cover the cache
                        // directory.
                        Uri uri = FileProvider.getUriForFile(shareHelper.context, "meteor.test.and.grade.internet.connection.speed", file);
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.EMAIL", "");
                        intent.putExtra("android.intent.extra.TEXT",
                                shareHelper.context.getString(R.string.text_share));
                        intent.putExtra("android.intent.extra.SUBJECT",
                                shareHelper.context.getString(R.string.subject_share));
                        // The receiving app can read the content URI only because of this grant;
                        // the file itself stays private to this app.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setData(uri);
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // When no app can take the share, resolveActivity returns null and nothing
                        // happens.
                        if (intent.resolveActivity(shareHelper.context.getPackageManager()) != null) {
                            Context context = shareHelper.context;
                            context.startActivity(Intent.createChooser(intent,
                                    context.getString(R.string.share_chooser_title)));
                        }
                    }
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static entry point for listeners that hold the activity and need to toggle its name editing.
     */
    public static void requestNameToggle(TestDetailsActivity activity) {
        activity.toggleNameEdit();
    }

    /**
     * An empty field blocks the toggle in both directions and shows an error on the field instead;
     * otherwise the mode flips and leaving edit mode saves the name.
     */
    public final void toggleNameEdit() {
        if (nameEdit == null) return;
        String newName = nameEdit.getText().toString();
        if (newName == null || newName.isEmpty()) {
            nameEdit.requestFocus();
            nameEdit.setError(getResources().getString(R.string.please_write_something));
        } else {
            // The flag lives on testItem, so onCreate's visibility setup and this toggle read the
            // same state.
            testItem.editing = !testItem.editing;
            nameEdit.setVisibility(testItem.editing ? View.VISIBLE : View.GONE);
            nameView.setVisibility(testItem.editing ? View.GONE : View.VISIBLE);
            nameView.setText(nameEdit.getText().toString());

            if (!testItem.editing) {
                // save rename
                if (!newName.isEmpty()) {
                    // The in-memory row gets the new name too, so it matches what RenameTask
                    // writes by id.
                    speedTest.name = newName;
                }

                // save name
                SpeedTestDatabase db = SpeedTestDatabase.getInstance(getApplicationContext());
                ChoiceRecordDao speedTestDao = db.choiceRecordDao();

                RenameTask task = new RenameTask(speedTestDao, speedTest, newName);
                // THREAD_POOL_EXECUTOR runs the database write off the main thread and beside
                // other tasks instead of queuing it on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Set as soon as the task is started, not when the write finishes.
                nameChanged = true;
            }
            if (testItem.editing) {
                nameEdit.requestFocus();
                DisplayUtils.showSoftInput(nameEdit);
            } else {
                DisplayUtils.hideKeyboard(nameEdit);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The fragment is told about the resume before the map is requested.
        mapFragment.onResume();
        // A fresh helper is created on every resume, and onStop drops it, so onMapReady() ignores
        // calls that arrive after onStop.
        mapHelper = new MapHelper(this);

        // request the map; onMapReady() is called once it is ready (queued by the fragment until
        // its map delegate exists)
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // Clearing the helper after the fragment stops makes later map callbacks return early.
        mapFragment.onStop();
        mapHelper = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The result's ticker reposts itself, so its refresh is removed with the screen.
        if (testItem != null) {
            testItem.handler.removeCallbacks(testItem.refreshTask);
        }
        super.onDestroy();
    }

    /**
     * A static nested class holds no reference to the activity; it keeps only the DAO, the row and
     * the new name, and writes the name by the row's id off the main thread.
     */
    public static class RenameTask extends AsyncTask<Void, Void, Void> {
        public ChoiceRecordDao database;
        public SpeedTestResult speedTest;
        public String newName;

        public RenameTask(ChoiceRecordDao database, SpeedTestResult speedTest, String newName) {
            this.database = database;
            this.speedTest = speedTest;
            this.newName = newName;
        }

        @Override
        public Void doInBackground(Void... place) {
            // Only the name column is changed by id; the rest of the row is left as stored.
            database.updateName(speedTest.id, newName);
            return null;
        }
    }

}
