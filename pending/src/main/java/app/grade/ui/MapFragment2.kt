package app.grade.ui

import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.callback.FragmentListener
import app.grade.helpers.AppPreferences
import app.grade.helpers.MapHelper
import app.speedtest2.ResultViewHolder
import app.grade.model.SpeedTestResult
import app.speedtest.core.result.AppConfig
import app.grade.utils.DisplayUtils
import app.grade.utils.TimeRange
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import d.b.a.b.m0.e_2
import d.b.a.c.e.l_2
import d.b.a.c.i.b_2
import d.b.a.c.i.d_2
import d.b.a.c.i.k_2
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

open class MapFragment2 : Fragment(), d_2 {

    lateinit var mapHelper: MapHelper
    lateinit var mapFragment: SupportMapFragment
    lateinit var rootView: View
    lateinit var allResultsView: TextView
    lateinit var bestResultView: TextView
    lateinit var worstResultView: TextView
    lateinit var gpsSwitchedOnCard: CardView
    lateinit var noPermissionCard: CardView
    @JvmField
    val handler = Handler()
    @JvmField
    var currentFilter: AppPreferences.ResultFilter = AppPreferences.getInstance().resultFilter

    /**
     * Forwards the pause to the map fragment's delegate, or records state 2 if the delegate is not
     * created yet, then clears markers.
     */
    override fun P() {
        if (::mapHelper.isInitialized) {
            val fragment = mapFragment
            val lifecycleHelper = fragment.W
            val delegate = lifecycleHelper.a
            if (delegate != null) {
                delegate.x()
            } else {
                lifecycleHelper.d(2)
            }
            fragment.E = true

            clearMapMarkers()
        }
        // Marks the super-call as made, as the fragment lifecycle requires.
        E = true
    }

    /**
     * Drops the helper's marker list and every object on the map; a remote failure is rethrown
     * unchecked.
     */
    fun clearMapMarkers() {
        val markers = mapHelper.markers
        if (markers != null) {
            markers.clear()
        }
        val googleMap = mapHelper.googleMap
        if (googleMap != null) {
            try {
                googleMap.a.clear()
            } catch (remoteException: RemoteException) {
                throw RuntimeRemoteException(remoteException)
            }
        }
    }

    /**
     * Resumes the map first, then shows the no-permission card when neither coarse nor fine
     * location is granted, or the GPS-off card when location is disabled.
     */
    override fun a0() {
        E = true
        if (::mapFragment.isInitialized) {
            val fragment = mapFragment
            fragment.E = true
            val lifecycleHelper = fragment.W
            lifecycleHelper.c(null, l_2(lifecycleHelper))
        }

        if (c.g.e.a.a(Application.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || c.g.e.a.a(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            noPermissionCard.visibility = View.GONE
            if (DisplayUtils.isLocationEnabled(k())) {
                gpsSwitchedOnCard.visibility = View.GONE
            } else {
                gpsSwitchedOnCard.visibility = View.VISIBLE
            }
        } else {
            // The settings button listener is attached only on the no-permission path, each time
            // resume runs.
            val button: View = rootView.findViewById(R.id.btSettingsPermissionMapFragment)
            button.setOnClickListener(ActionClickListener(this))
            noPermissionCard.visibility = View.VISIBLE
        }
    }

    /**
     * Mirrors P: forwards the stop to the map delegate, or records state 5 if it is not created
     * yet.
     */
    override fun W() {
        if (::mapFragment.isInitialized) {
            val fragment = mapFragment
            val lifecycleHelper = fragment.W
            val delegate = lifecycleHelper.a
            if (delegate != null) {
                delegate.v()
            } else {
                lifecycleHelper.d(5)
            }
            fragment.E = true
        }
        E = true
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

        mapHelper = MapHelper(k())

        // The map is a child fragment with id map; the cast fails if the layout holds anything
        // else.
        mapFragment = j().b(R.id.map) as SupportMapFragment

        // Checks that this runs on the main thread before requesting the map.
        e_2.i("getMapAsync must be called on the main thread.")
        val mapDelegate: SupportMapFragment.b_2 = mapFragment.W
        val root = mapDelegate.a
        // If the map delegate already exists the callback is registered at once; otherwise it is
        // queued and n runs once the map is ready.
        if (root != null) {
            val root2 = root as SupportMapFragment.a
            try {
                root2.b.y0(k_2(this))
            } catch (remoteException: RemoteException) {
                throw RuntimeRemoteException(remoteException)
            }
        } else {
            mapDelegate.h.add(this)
        }


        // Order fixes each button's index passed to its click listener: ALL is 0, BEST 1, WORST 2.
        val views = ArrayList<ResultViewHolder>(3)
        views.add(ResultViewHolder(allResultsView, AppPreferences.ResultFilter.ALL))
        views.add(ResultViewHolder(bestResultView, AppPreferences.ResultFilter.BEST))
        views.add(ResultViewHolder(worstResultView, AppPreferences.ResultFilter.WORST))

        var index = 0
        for (holder in views) {
            holder.textView.isClickable = true
            holder.textView.setOnClickListener(
                    FilterButtonClickListener(this, views, index++))
            // Highlighting the stored filter also starts loading its results.
            if (currentFilter == holder.row) {
                selectFilterButton(holder)
            }
        }

        // These cards are looked up here, before any resume, because a0 uses them.
        gpsSwitchedOnCard = rootView.findViewById(R.id.layoutGpsSwitchedOn)
        noPermissionCard = rootView.findViewById(R.id.layoutNoPermission)

        val fabLocation: FloatingActionButton = rootView.findViewById(R.id.fabLocation)
        fabLocation.setOnClickListener {
            if (::mapHelper.isInitialized) {
                val activity = g()
                if (activity is MainActivity) {
                    activity.updateLastLocation()
                    val location = activity.lastLocation
                    if (location != null) {
                        val latLng = LatLng(location.latitude, location.longitude)
                        val googleMap = mapHelper.googleMap
                        if (googleMap != null) {
                            val zoom: Float
                            try {
                                zoom = googleMap.a.H0()
                            } catch (remoteException: RemoteException) {
                                throw RuntimeRemoteException(remoteException)
                            }
                            // Only acts when the current zoom is at least 12; a map zoomed out
                            // further is left unmoved.
                            if (!(12.0f > zoom)) {
                                googleMap.a(c.v.z.P(latLng, 12.0f))
                            }
                        }
                    }
                }
            }
        }

        // Stats load before the host is told the fragment is attached; the host must implement
        // FragmentListener or the cast throws.
        loadStats(rootView)

        val listener: FragmentListener = k() as FragmentListener
        listener.onFragmentAttached(this)

        return rootView
    }

    fun selectFilterButton(holder: ResultViewHolder) {
        holder.textView.setBackgroundResource(R.drawable.button_white_toggle_selected)
        // Selecting loads currentFilter, not the holder's own filter, so currentFilter must be set
        // before calling this.
        holder.textView.setTextColor(v().getColor(R.color.filter_selected_text_color))
        loadResults(currentFilter)

    }

    fun loadStats(view: View) {
        val db = SpeedTestDatabase.getInstance(k())
        val speedTestDao = db.speedTestDao()
        val testCountCallback = TimeCallback { count -> setStatText(view, R.id.tvTopStatsTestsValue, "" + count) }
        val testCountTask = TestCountTask(speedTestDao, testCountCallback)
        testCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // The place count shown is the DAO's minimum id from PlaceCountTask.
        val placeCountCallback = LongValueCallback { count -> setStatText(view, R.id.tvTopStatsPlacesValue, "" + count) }
        val placeCountTask = PlaceCountTask(speedTestDao, placeCountCallback)
        placeCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Cell and Wi-Fi shares are rounded separately and derived as p and 1 − p; for example
        // 0.254 shows 25% and 75%.
        val  percentCellCallback = FloatCallback { percentCell ->
            setStatText(view, R.id.tvTopStatsPercenteCellValue, Math.round(percentCell * 100).toString() + "%")
            val percentWiFi = 1 - percentCell
            setStatText(view, R.id.tvTopStatsPercenteWifiValue, Math.round(percentWiFi * 100).toString() + "%")
        }
        val cellPercentTask = CellPercentTask(speedTestDao, percentCellCallback)
        cellPercentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun setStatText(rootView: View?, id: Int, text: String) {
        // Throws if rootView is null; callers pass the inflated root.
        val view: TextView = rootView!!.findViewById(id)
        view.text = text
    }

    fun loadResults(filter: AppPreferences.ResultFilter) {
        val db = SpeedTestDatabase.getInstance(k())
        val speedTestDao = db.speedTestDao()
        // Markers are cleared before the new query, so a failed or empty load leaves the map
        // empty.
        clearMapMarkers()
        when (filter) {
            AppPreferences.ResultFilter.ALL -> {
                val timeRange = TimeRange.ALL_TIME
                // sinceMillis is now minus the ALL_TIME range length, passed to findAll.
                val sinceMillis: Long = System.currentTimeMillis() - timeRange.lengthMillis
                val callback = ResultsCallback { speedTestResults ->
                    if (speedTestResults != null && speedTestResults.isNotEmpty()) {
                        fadeOutResults(speedTestResults)
                    }
                }
                SpeedTestListTask(speedTestDao, callback, sinceMillis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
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
     * Map ready: set up the helper, apply the raw style, then load results for the saved filter.
     */
    override fun n(googleMap: b_2) {
        mapHelper.setup(googleMap)
        mapHelper.setStyle(d.b.a.c.i.h.b_2.g(k(), R.raw.map_style_json))
        reloadFilteredResults()
    }

    /**
     * Alphas count down from size − 1 to 0 in list order; for 3 results they are 2, 1, 0.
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

        // After 300 ms only the first result is removed from the map, not the others.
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
     * Adds the marker at alpha 0, then removes that result 300 ms later.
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
     * Markers are added only when the result gets a rating under the overall requirements; config
     * is loaded first because rating reads it.
     */
    open fun updateMarker(result: SpeedTestResult?, alpha: Float) {
        if (result != null) {
            val configLoader = Application.getConfigLoader()
            configLoader.ensureLoaded()

            val resultRating = AppConfig.rateResult(configLoader.overallRequirements, result)
            if (resultRating != null) {
                mapHelper.addMarker(result, alpha)
            }
        }
    }


    open fun refreshAll(){
        loadStats(rootView)
        reloadFilteredResults()
    }

    /**
     * Reads the filter from preferences each time, not the currentFilter field.
     */
    open fun reloadFilteredResults() {
        val appPrefs = AppPreferences.getInstance()
        val currentFilter = appPrefs.resultFilter
        loadResults(currentFilter)
    }


    companion object {
        @JvmStatic
        fun newInstance(resType: Int): MapFragment2 {
            var f = MapFragment2()

            val args = Bundle()
            args.putInt("object", resType)
            f.q0(args)

            return f
        }
    }
}
