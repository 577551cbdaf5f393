/*
 * Shows a map of stored speed test results next to summary stats: test count, place count, and a
 * cell/WiFi percentage pair. onCreateView inflates the views, wires three filter buttons and the
 * locate button, and starts background tasks whose callbacks write into the views or add markers
 * through MapHelper. The map arrives later in onMapReady, which hands it to the helper and reloads
 * results for the filter stored in AppPreferences. Each filter load clears every marker first, so
 * the map holds one filter's results at a time. Marker removals are posted on a shared Handler
 * with a 300 ms delay.
 */
package app.grade.ui

import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.callback.FragmentListener
import app.preferences.AppPreferences
import app.speedtest2.ResultViewHolder
import app.speedtest2.SpeedTestResult
import app.speedtest.core.result.AppConfig
import app.util3.DisplayUtils
import app.util3.TimeRange
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper

/**
 * Open so subclasses can override updateMarker, refreshAll and reloadFilteredResults; it also acts
 * as the map's ready callback.
 */
open class MapAndStatsFragment : Fragment(), OnMapReadyCallback {

    /**
     * These lateinit views and the helper are assigned in onCreateView; reading them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mapHelper: MapHelper
    lateinit var mapFragment: SupportMapFragment
    lateinit var rootView: View
    lateinit var allResultsView: TextView
    lateinit var bestResultView: TextView
    lateinit var worstResultView: TextView
    lateinit var gpsSwitchedOnCard: CardView
    lateinit var noPermissionCard: CardView
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the delayed marker removals run there.
     */
    @JvmField
    val handler = Handler()
    /**
     * Snapshot of the saved filter taken when the fragment is constructed. onCreateView uses it to
     * highlight a button, while reloadFilteredResults reads the preference again instead.
     */
    @JvmField
    var currentFilter: AppPreferences.ResultFilter = AppPreferences.getInstance().resultFilter

    /**
     * The map child fragment follows this fragment's lifecycle by itself; the markers are cleared
     * when the view goes.
     */
    override fun onDestroyView() {
        // The guard skips clearing when mapHelper was never assigned, which would otherwise throw.
        if (::mapHelper.isInitialized) {
            clearMapMarkers()
        }
        super.onDestroyView()
    }

    /**
     * Empties the helper's marker list and the map's drawn objects; before onMapReady the map is
     * null and only the list is cleared.
     */
    fun clearMapMarkers() {
        val markers = mapHelper.markers
        if (markers != null) {
            markers.clear()
        }
        val googleMap = mapHelper.map
        googleMap?.clear()
    }

    override fun onResume() {
        super.onResume()

        // Either location permission is enough to hide the no-permission card; with one granted,
        // the GPS card is shown only while device location is off.
        if (ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            noPermissionCard.visibility = View.GONE
            if (DisplayUtils.isLocationEnabled(requireContext())) {
                gpsSwitchedOnCard.visibility = View.GONE
            } else {
                gpsSwitchedOnCard.visibility = View.VISIBLE
            }
        } else {
            // Without permission the settings button gets a fresh listener on every resume and the
            // card is shown; the GPS card keeps whatever visibility it last had.
            val button: View = rootView.findViewById(R.id.btSettingsPermissionMapFragment)
            button.setOnClickListener(ActionClickListener(this))
            noPermissionCard.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        allResultsView = rootView.findViewById(R.id.tvAllResults)
        bestResultView = rootView.findViewById(R.id.tvBestResult)
        worstResultView = rootView.findViewById(R.id.tvWorstResult)

        // Created before the filter loop below, because selecting a button calls loadResults,
        // which clears markers on this helper.
        mapHelper = MapHelper(requireContext())

        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // The map fragment queues the callback until its map delegate exists; onMapReady runs
        // once the map is ready.
        mapFragment.getMapAsync(this)


        // The list order fixes the index each listener receives: 0 for ALL, 1 for BEST, 2 for
        // WORST.
        val views = ArrayList<ResultViewHolder>(3)
        views.add(ResultViewHolder(allResultsView, AppPreferences.ResultFilter.ALL))
        views.add(ResultViewHolder(bestResultView, AppPreferences.ResultFilter.BEST))
        views.add(ResultViewHolder(worstResultView, AppPreferences.ResultFilter.WORST))

        var index = 0
        for (holder in views) {
            holder.textView.isClickable = true
            holder.textView.setOnClickListener(
                    FilterButtonClickListener(this, views, index++))
            // Only the button matching currentFilter is styled as selected, and that call also
            // starts the first result load, which may finish before the map exists.
            if (currentFilter == holder.row) {
                selectFilterButton(holder)
            }
        }

        // These cards are looked up here, before any resume, because onResume uses them.
        gpsSwitchedOnCard = rootView.findViewById(R.id.layoutGpsSwitchedOn)
        noPermissionCard = rootView.findViewById(R.id.layoutNoPermission)

        val fabLocation: FloatingActionButton = rootView.findViewById(R.id.fabLocation)
        // Centres the map on the activity's last location at zoom 12; nothing happens if the host
        // is not MainActivity, no location is known, or the map is not ready yet.
        fabLocation.setOnClickListener {
            if (::mapHelper.isInitialized) {
                val activity = activity
                if (activity is MainActivity) {
                    activity.updateLastLocation()
                    val location = activity.lastLocation
                    if (location != null) {
                        val latLng = LatLng(location.latitude, location.longitude)
                        val googleMap = mapHelper.map
                        if (googleMap != null) {
                            val zoom: Float = googleMap.maxZoomLevel
                            // Only acts when the map can zoom in to 12.
                            if (!(12.0f > zoom)) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f))
                            }
                        }
                    }
                }
            }
        }

        loadStats(rootView)

        // The host context must implement FragmentListener or this cast throws ClassCastException;
        // it is told about the fragment only after all views are set up.
        val listener: FragmentListener = requireContext() as FragmentListener
        listener.onFragmentAttached(this)

        return rootView
    }

    /**
     * Loads results for the currentFilter field rather than holder.row; in onCreateView the two
     * match because the call is made only for the matching holder.
     */
    fun selectFilterButton(holder: ResultViewHolder) {
        holder.textView.setBackgroundResource(R.drawable.button_white_toggle_selected)
        holder.textView.setTextColor(resources.getColor(R.color.filter_selected_text_color))
        loadResults(currentFilter)

    }

    /**
     * Starts three independent queries on the shared thread pool, so they run in parallel and
     * their callbacks fill the stat views on the main thread in whatever order they finish.
     */
    fun loadStats(view: View) {
        val db = SpeedTestDatabase.getInstance(requireContext())
        val speedTestDao = db.choiceRecordDao()
        val testCountCallback = TimeCallback { count -> setStatText(view, R.id.tvTopStatsTestsValue, "" + count) }
        val testCountTask = TestCountTask(speedTestDao, testCountCallback)
        testCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // The place count shown is the number of distinct places from PlaceCountTask.
        val placeCountCallback = LongValueCallback { count -> setStatText(view, R.id.tvTopStatsPlacesValue, "" + count) }
        val placeCountTask = PlaceCountTask(speedTestDao, placeCountCallback)
        placeCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // The cell and WiFi shares are rounded separately: a ratio of 0.125 shows 13% and its
        // complement 0.875 shows 88%, which together make 101%.
        val  percentCellCallback = FloatCallback { percentCell ->
            setStatText(view, R.id.tvTopStatsPercenteCellValue, Math.round(percentCell * 100).toString() + "%")
            val percentWiFi = 1 - percentCell
            setStatText(view, R.id.tvTopStatsPercenteWifiValue, Math.round(percentWiFi * 100).toString() + "%")
        }
        val cellPercentTask = CellPercentTask(speedTestDao, percentCellCallback)
        cellPercentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Throws NullPointerException when rootView is null, and the id must name a TextView inside
     * that view.
     */
    fun setStatText(rootView: View?, id: Int, text: String) {
        val view: TextView = rootView!!.findViewById(id)
        view.text = text
    }

    /**
     * Markers are cleared synchronously before the query starts, so a filter switch empties the
     * map at once and the new markers appear only when the task returns.
     */
    fun loadResults(filter: AppPreferences.ResultFilter) {
        val db = SpeedTestDatabase.getInstance(requireContext())
        val speedTestDao = db.choiceRecordDao()
        clearMapMarkers()
        when (filter) {
            AppPreferences.ResultFilter.ALL -> {
                val timeRange = TimeRange.ALL_TIME
                // sinceMillis is now minus the ALL_TIME range length, passed to getNewerThan.
                val sinceMillis: Long = System.currentTimeMillis() - timeRange.lengthMillis
                // A null or empty list adds nothing, leaving the map empty after the clear above.
                val callback = ResultsCallback { speedTestResults ->
                    if (speedTestResults != null && speedTestResults.isNotEmpty()) {
                        fadeOutResults(speedTestResults)
                    }
                }
                SpeedTestListTask(speedTestDao, callback, sinceMillis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // BEST and WORST each fetch a single result; a null result adds no marker.
            AppPreferences.ResultFilter.BEST -> {
                val callback = ItemCallback { speedTestResult ->
                    if (speedTestResult != null) {
                        fadeOutResult(speedTestResult)
                    }
                }
                ResultByTypeTask(speedTestDao, callback, ResultSort.BEST).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            AppPreferences.ResultFilter.WORST -> {
                val callback = ItemCallback { speedTestResult ->
                    if (speedTestResult != null) {
                        fadeOutResult(speedTestResult)
                    }
                }
                ResultByTypeTask(speedTestDao, callback, ResultSort.WORST).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Reloads with the filter read from preferences, so a load started in onCreateView before the
     * map existed is repeated now that the helper has a map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapHelper.setMap(googleMap)
        mapHelper.setStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_json))
        reloadFilteredResults()
    }

    /**
     * Alpha starts at the list size and is decremented before each use, so three results get 2, 1
     * and 0 in list order; 300 ms later the first result is removed from the helper.
     */
    fun fadeOutResults(results: List<SpeedTestResult>) {
        val count = results.size
        var alpha = count.toFloat()
        var firstResult: SpeedTestResult? = null
        for (result in results) {
            if (firstResult == null) {
                firstResult = result
            }
            result.name = result.name
            updateMarker(result, --alpha)
        }

        if (firstResult != null) {
            val fadeOutOldResults = firstResult

            handler.postDelayed({
                if (fadeOutOldResults != null) {
                    mapHelper.removeResult(fadeOutOldResults)
                }
            }, 300)

        }
    }

    /**
     * Adds the single result with alpha 0, then removes it from the helper 300 ms later through
     * the shared handler.
     */
    fun fadeOutResult(result: SpeedTestResult?) {
        updateMarker(result, 0F)

        handler.postDelayed({
            if (result != null) {
                mapHelper.removeResult(result)
            }
        }, 300)
    }

    /**
     * A marker is added only when the result gets a non-null rating against the connectivity
     * tracker's overall requirements; ensureLoaded runs first so the rating uses loaded
     * requirements.
     */
    open fun updateMarker(result: SpeedTestResult?, alpha: Float) {
        if (result != null) {
            val configLoader = Application.getConnectivityTracker()
            configLoader.ensureLoaded()

            val resultRating = AppConfig.rateResult(configLoader.overallRequirements, result)
            if (resultRating != null) {
                mapHelper.addMarker(result, alpha)
            }
        }
    }


    /**
     * Needs onCreateView to have run, because both steps use rootView and the helper.
     */
    open fun refreshAll(){
        loadStats(rootView)
        reloadFilteredResults()
    }

    /**
     * The local currentFilter shadows the field, so this path always follows the stored
     * preference.
     */
    open fun reloadFilteredResults() {
        val appPrefs = AppPreferences.getInstance()
        val currentFilter = appPrefs.resultFilter
        loadResults(currentFilter)
    }


    companion object {
        /**
         * Builds a new fragment with resType stored in its arguments under the key "object".
         */
        @JvmStatic
        fun newInstance(resType: Int): MapAndStatsFragment {
            var f = MapAndStatsFragment()

            val args = Bundle()
            args.putInt("object", resType)
            f.arguments = args

            return f
        }
    }
}
