/*
 * Hosts the main screen: a tabbed pager with a toolbar, a navigation drawer and an overlaid
 * monster helper view, and relays events between the speed test, map and stats, and history
 * fragments. Each fragment registers itself through onFragmentAttached. After that, a finished
 * test reloads history and map stats and schedules the next test, and a deleted result has its map
 * marker and database row removed. A GoogleApiClient is built in onCreate, connected in onStart
 * and disconnected in onStop, and each connection caches the last known location. A connectivity
 * receiver is registered in onResume and unregistered in onPause, and the shared resumed flag
 * decides whether a delayed test start may still run.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import app.ui.listeners.DashboardDialogStep
import app.ui.listeners.HistoryDialogStep
import app.ui.listeners.NavigationItemListener
import app.ui.listeners.PageChangeListener
import app.ui.listeners.ProDialogStep
import app.ui.listeners.RateDialogTask
import app.ui.listeners.WelcomeDialogStep
import app.callback.FragmentListener
import app.callback.LoadingListener
import app.callback.HistoryItemListener
import app.callback.ProgressListener
import app.callback.RefreshListener
import app.callback.ResultReceiver
import app.callback.ResultSender
import app.callback.RetryListener
import app.callback.StartListener
import app.device.AndroidVersion
import app.connectivity2.ConnectivityReceiver
import app.ui.history.TabPagerAdapter
import app.speedtest2.SpeedTestResult
import app.grade.ui.HistoryFragment
import app.grade.ui.MapAndStatsFragment
import app.grade.ui.SpeedTestFragment
import app.monster.view.MonsterDialog
import app.monster.view.MonsterView
import app.monster.view.RatingDialog
import app.preferences.AppPreferences
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper
import app.util3.Analytics
import app.util3.DisplayUtils
import app.util3.ThemeColors
import app.util3.TimeRange

import java.util.concurrent.atomic.AtomicBoolean

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity

/**
 * Implements the callback interfaces that its fragments, listeners and the location client call
 * back into, so one instance coordinates all of them.
 */
class MainActivity : BaseActivity(), RefreshListener, StartListener, RetryListener, ResultReceiver, FragmentListener, ResultSender,
        HistoryItemListener, ProgressListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoadingListener {

    /**
     * Set only by onFragmentAttached and never cleared, so it stays null until the history
     * fragment attaches and every use goes through a safe call.
     */
    var historyFragment: HistoryFragment? = null
    var mapAndStatsFragment: MapAndStatsFragment? = null
    @JvmField var speedTestFragment: SpeedTestFragment? = null
    var rootView: ViewGroup? = null
    @JvmField var pendingDialog: RatingDialog? = null
    /**
     * Written by updateLastLocation; null when location permission is missing or the fused
     * provider has no fix yet.
     */
    var lastLocation: Location? = null
    /**
     * Built once in onCreate; its connect and disconnect are paired with onStart and onStop.
     */
    var apiClient: GoogleApiClient? = null
    var connectivityReceiver: ConnectivityReceiver? = null
    lateinit var deviceSdk: AndroidVersion
    lateinit var pagerAdapter: TabPagerAdapter
    lateinit var viewPager: CustomViewPager
    lateinit var tabLayout: TabLayout
    lateinit var drawerLayout: DrawerLayout
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var navigationView: NavigationView
    lateinit var toolbar: Toolbar
    lateinit var monsterController: MonsterView
    /**
     * Position of the selected tab as written by the tab listener; startTest does nothing unless
     * this is 0.
     */
    @JvmField var selectedTab: Int = 0
    /**
     * Read by the toolbar navigation click, which opens the drawer only while this is true.
     */
    @JvmField var drawerUnlocked = true
    @JvmField var monsterDialog: MonsterDialog? = null
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; it delays startTest and RateDialogTask.
     */
    @JvmField val handler = Handler()

    @JvmField val running = AtomicBoolean(false)
    /**
     * Starts as unknown; the storage permission event in onRequestPermissionsResult reports from
     * this field.
     */
    var permissionState = PermissionState.PERMISSION_UNKNOWN
    /**
     * Moves to FINISHED when a result arrives and to STARTED on retry.
     */
    @JvmField var testState = TestState.READY
    /**
     * Updated only through setLoading.
     */
    var connectionState = ConnectionState.UNKNOWN

    enum class ConnectionState {
        UNKNOWN, CONNECTED, DISCONNECTED
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 is the location request. Android delivers empty arrays when the
        // permission dialog is interrupted, and in that case the map falls back to the default
        // position.
        if (requestCode == 1) {
            if (permissions.isEmpty()) {
                val mapFragment = mapAndStatsFragment ?: return
                val map = mapFragment.mapHelper.map ?: return
                // Zoom level 0 shows the whole world around the default coordinates.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapHelper.DEFAULT_LAT_LNG, 0f))
            } else {
                // Stays unknown if fine location is not among the returned permissions; the event
                // below then reports it as denied.
                var result = PermissionState.PERMISSION_UNKNOWN
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    // grantResults is indexed in parallel with permissions, so the same index
                    // pairs each permission with its outcome.
                    val grant = grantResults[i]
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION, ignoreCase = true)) {
                        if (grant == PackageManager.PERMISSION_GRANTED) {
                            result = PermissionState.PERMISSION_GRANTED
                            // Reloading the map after a grant lets it use the location that is now
                            // allowed.
                            mapAndStatsFragment?.refreshAll()
                        } else {
                            result = PermissionState.PERMISSION_DENIED
                            val mapFragment = mapAndStatsFragment
                            if (mapFragment != null) {
                                mapFragment.mapHelper.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(MapHelper.DEFAULT_LAT_LNG, 0f))
                            }
                            val group = rootView
                            if (group != null) {
                                Snackbar.make(group, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                // Any result other than granted, including the unknown default, is logged as
                // location_permission_denied.
                Analytics.INSTANCE.trackEvent("welcome_activity",
                        if (result == PermissionState.PERMISSION_GRANTED) "location_permission_granted" else "location_permission_denied")
            }
        } else if (requestCode == 2) {
            // The built message is not used
            StringBuilder("Disk permission status ")
                .append(permissions)
                .append(" result : ")
                .append(grantResults)
                .toString()
            // Request code 2 concerns storage; the granted or denied label comes from the
            // permissionState field rather than from grantResults.
            Analytics.INSTANCE.trackEvent("welcome_activity",
                    if (permissionState == PermissionState.PERMISSION_GRANTED) "write_external_storage_permission_granted" else "write_external_storage_permission_denied")
        }
    }

    /**
     * Called from onConnected. Below Android M, permissions are granted at install time, so no
     * runtime check is made there.
     */
    fun updateLastLocation() {
        // The location is read only when the permission allows it; without permission it is null,
        // and it may also be null when no fix is available.
        lastLocation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LocationServices.FusedLocationApi.getLastLocation(apiClient)
        } else {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.getLastLocation(apiClient)
            } else {
                null
            }
        }
    }

    /**
     * Sets the shared resumed flag, reconnects the history fragment to this activity, shows or
     * hides the monster to match its enabled state, and installs the welcome step as its setup
     * listener.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        historyFragment?.contractInterface = this
        val monster = monsterController
        if (monster.isEnabled) {
            monster.show()
        } else {
            monster.slideOutAndHide()
        }
        monster.tapListener = this
        val dialogStep = WelcomeDialogStep(this)
        monster.setupListener = dialogStep
        // When the monster view already reports being attached, the welcome step is triggered at
        // once through onCancel instead of waiting for a setup callback.
        if (monster.isAttached) {
            dialogStep.onCancel()
        }

        // The receiver is created in onCreate, so it exists by the first resume; it must be
        // unregistered in onPause, or the next resume would register it a second time.
        val receiver = connectivityReceiver
        if (receiver != null) {
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            this@MainActivity.registerReceiver(receiver, filter)
        }
    }

    /**
     * Mirrors onResume: clears the resumed flag, unregisters the connectivity receiver and
     * detaches the listeners that onResume installed.
     */
    override fun onPause() {
        resumed = false
        connectivityReceiver?.let {
            unregisterReceiver(it)
        }
        monsterController?.let {
            it.tapListener = null
            it.clearReadyListener(null)
        }
        historyFragment?.contractInterface = null
        super.onPause()
    }

    /**
     * LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe; LOCK_MODE_UNLOCKED
     * allows both swipe and programmatic opening.
     */
    fun setDrawerUnlocked(b: Boolean) {
        if (b) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    fun setPagerSwipeEnabled(b: Boolean) {
        val pager = viewPager ?: return
        // Acts only when the requested value differs from the current one (an exclusive-or), so an
        // unchanged setting does not call setSwipeEnabled.
        if (pager.swipeEnabled && !b || !pager.swipeEnabled && b) {
            pager.setSwipeEnabled(b)
        }
    }

    /**
     * Maps true to CONNECTED and false to DISCONNECTED. For example, from UNKNOWN a call with
     * false sets DISCONNECTED, and a later call with true sets CONNECTED.
     */
    override fun setLoading(loading: Boolean) {
        // Only react to a real change of the connection state
        if (connectionState == ConnectionState.UNKNOWN ||
            (loading && connectionState == ConnectionState.DISCONNECTED) ||
            (!loading && connectionState == ConnectionState.CONNECTED)
        ) {
            connectionState = if (loading) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        }
    }

    /**
     * The position is not used. Any progress report re-enables the monster dialog's primary button
     * and gives it the light blue border style, so monsterDialog must already exist when this is
     * called.
     */
    override fun onProgress(pos: Int) {
        val dialog = monsterDialog!!
        val btn = dialog.primaryButton
        if (btn != null) {
            btn.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector)
            btn.isEnabled = true
        }
    }

    /**
     * A finished test refreshes history and map stats, schedules the next automatic test and may
     * schedule the rating dialog.
     */
    override fun onResultReceived(result: SpeedTestResult) {
        testState = TestState.FINISHED
        historyFragment?.loadHistory()
        mapAndStatsFragment?.refreshAll()
        if (speedTestFragment != null) {
            // After 4000 ms, startTest starts a new test only if the activity is still resumed and
            // tab 0 is selected.
            handler.postDelayed(startTest, 4000)
        }
        // The rating prompt is considered only while the preferences allow asking and the user has
        // not already rated.
        if (AppPreferences.getInstance().shouldAskForRating() && !AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_rated", false)) {
            val dao = SpeedTestDatabase.getInstance(this).choiceRecordDao()
            // At least five stored records are needed before asking.
            if (dao.getCount() < 5) {
                return
            }
            // Despite its name, this holds getFirstTime; 0 is taken as having no timestamp. With
            // DAY as the unit, the first record must be at least 3 days old, so a first test 2
            // days ago returns here.
            val maxId = dao.getFirstTime()
            val cheatDays = 3
            val minApartime = TimeRange.DAY.lengthMillis
            val now = System.currentTimeMillis()
            if (maxId == 0L || now - maxId < minApartime * cheatDays) {
                return
            }
            // If the ask time was never stored, it reads as 0, so sinceAsked equals now and passes
            // the check. Otherwise at least 7 days must have passed since the last prompt; a
            // prompt 5 days ago returns.
            val sinceAsked = now - AppPreferences.getInstance().preferences.getLong("pref_monster_dialog_rate_asked_time", 0L)
            if (sinceAsked != 0L && sinceAsked < minApartime * 7) {
                return
            }
            // The rating dialog task runs after a 500 ms delay on the activity's handler.
            handler.postDelayed(RateDialogTask(this), 500)
        }
    }

    /**
     * Keeps only the first instance of each fragment type; a later instance of the same type is
     * ignored. The history fragment also gets this activity as its contract interface right away.
     */
    override fun onFragmentAttached(fragment: Fragment) {
        if (fragment is HistoryFragment && historyFragment == null) {
            historyFragment = fragment
            fragment.contractInterface = this
        }

        if (fragment is MapAndStatsFragment && mapAndStatsFragment == null) {
            mapAndStatsFragment = fragment
        }

        if (fragment is SpeedTestFragment && speedTestFragment == null) {
            speedTestFragment = fragment
        }
    }

    /**
     * The user dismissed the monster with its close control, so it slides out and the hidden state
     * is saved to preferences.
     */
    override fun onStart2() {
        Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_x")
        monsterController.slideOutAndHide()
        AppPreferences.getInstance().setMonsterVisible(false)
    }

    /**
     * The cached location is refreshed on every successful connection of the API client.
     */
    override fun onConnected(bundle: Bundle?) {
        updateLastLocation()
    }

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 3000 re-reads the swipe and drawer preferences and applies both. Request 4000
        // with result code 1 reloads history and map stats, but only when the history fragment is
        // present.
        if (requestCode == 3000) {
            setPagerSwipeEnabled(AppPreferences.getInstance().isPagerSwipeEnabled)
            setDrawerUnlocked(AppPreferences.getInstance().isDrawerUnlocked)
        } else if (requestCode == 4000 && resultCode == 1) {
            val historyFragment = historyFragment ?: return
            historyFragment.loadHistory()
            mapAndStatsFragment!!.refreshAll()
        }
    }

    override fun onBackPressed() {
        // isShown is true while the drawer's navigation view is visible, so back closes the drawer
        // before leaving the activity.
        if (navigationView.isShown) {
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The drawer toggle must receive configuration changes to keep its indicator in step.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The color-blind theme is applied before super.onCreate so it is in place before any view
        // is inflated.
        DisplayUtils.applyColorBlindTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        rootView = findViewById(R.id.activity_main)

        ThemeColors.INSTANCE.init(this)

        pagerAdapter = TabPagerAdapter(supportFragmentManager)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // are not destroyed while the user switches tabs.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(PageChangeListener(this, this))

        Analytics.INSTANCE.reportScreenView(this, "speedtest_fragment")

        tabLayout = findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        navigationView.itemIconTintList = null
        navigationView.setNavigationItemSelectedListener(NavigationItemListener(this))
        // A drawer state change returns the monster to its position unless the monster dialog is
        // showing. On close, the lock mode from preferences is restored, undoing the unlock done
        // by the navigation click.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerStateChanged(i: Int) {
                if (monsterController != null && !monsterDialog!!.isShowing()) {
                    monsterController.returnToPosition()
                }
            }

            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                setDrawerUnlocked(AppPreferences.getInstance().isDrawerUnlocked)
            }
        }
        drawerLayout.addDrawerListener(drawerToggle)
        setDrawerUnlocked(AppPreferences.getInstance().isDrawerUnlocked)
        // The default hamburger toggling is turned off and replaced by a custom icon and click
        // listener, so the drawer opens only through the check below.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp)
        drawerToggle.setToolbarNavigationClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (drawerUnlocked) {
                    drawerLayout.openDrawer(GravityCompat.START)
                    // Unlocking while open lets the user swipe the drawer shut; onDrawerClosed
                    // then reapplies the preferred lock mode.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }
            }
        })
        monsterController = MonsterView()
        // The monster overlay is added to the activity's root view.
        monsterController.attachToParent(rootView)
        // Every tab switch hides the badge first. It is shown again if the selected tab's help
        // dialog has not been seen, or if a pro user has not seen the pro dialog. Selecting tab 0
        // also asks the speed test fragment to start a test.
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                monsterController.hideBadge()
                selectedTab = tab.position
                when (selectedTab) {
                    0 -> speedTestFragment?.startTestWhenReady()
                    1 -> {
                        if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_dashboard", false)) {
                            monsterController.showBadge()
                        }
                    }
                    2 -> {
                        if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_history", false)) {
                            monsterController.showBadge()
                        }
                    }
                }
                if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_pro", false) && AppPreferences.getInstance().isPro) {
                    monsterController.showBadge()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        // Guards against building a second client if onCreate runs with a client already present.
        if (apiClient == null) {
            val builder = GoogleApiClient.Builder(this)
            builder.addConnectionCallbacks(this)
            builder.addOnConnectionFailedListener(this)
            builder.addApi(LocationServices.API)
            apiClient = builder.build()
        }
        connectivityReceiver = ConnectivityReceiver(this)
        deviceSdk = AndroidVersion()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item is handled by the drawer toggle; every other item goes to the
        // superclass.
        if (item.itemId == android.R.id.home
            && drawerToggle.onOptionsItemSelected(item)
        ) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after state restore makes the indicator match whether the drawer is open.
        drawerToggle.syncState()
    }

    override fun onStart() {
        super.onStart()
        // Connects when the activity becomes visible; onConnected then caches the location.
        apiClient!!.connect()
    }

    override fun onStop() {
        apiClient!!.disconnect()
        super.onStop()
    }

    /**
     * Handles a deleted result. Its map marker, keyed by result id, is removed and map data
     * reloaded, then the row is deleted from the database and history reloaded. With a null result
     * no marker is touched.
     */
    override fun onResultSent(result: SpeedTestResult?) {
        mapAndStatsFragment?.apply {
            if (result != null) {
                val marker: Marker? = mapHelper.markers[result.id]
                if (marker != null) {
                    marker.remove()
                    mapHelper.markers.remove(result.id)
                }
            }
            reloadFilteredResults()
            // Inside apply, this is the map fragment, so the fragment's own root view is passed,
            // not the activity's.
            loadStats(this.rootView)
        }
        historyFragment?.apply {
            // The database deletion happens only when the history fragment is attached, since it
            // runs inside this block.
            val db = SpeedTestDatabase.getInstance(requireContext())
            db.choiceRecordDao().delete(result)
            loadHistory()
        }
    }

    /**
     * Marks the test as started. Unless the apps dialog preference is set, it also cancels any
     * pending startTest so the automatic restart does not interrupt the retry.
     */
    override fun onRetry() {
        testState = TestState.STARTED
        if (AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_apps", false)) {
            return
        }
        val handler = handler ?: return
        startTest?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Posted with a delay by onResultReceived. It rechecks the resumed flag and the tab when it
     * runs, because the user may have left the screen or switched tabs during the delay.
     */
    val startTest: Runnable = object: Runnable {
        override fun run() {
            if (!resumed || selectedTab != 0) {
                return
            }
            speedTestFragment?.startTestWhenReady()
        }
    }

    /**
     * Handles a tap on the monster. A pro user who has not seen the pro dialog gets that step
     * first; otherwise the help shown depends on the selected tab.
     */
    override fun onRefresh() {
        if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_pro", false)) {
            Analytics.INSTANCE.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog")
            if (AppPreferences.getInstance().isPro) {
                val proStep = ProDialogStep(this)
                monsterController.setupListener = proStep
                if (monsterController.isAttached) {
                    proStep.onCancel()
                }
                return
            }
        }
        if (selectedTab == 0) {
            val testFragment = speedTestFragment ?: return
            val appsList = testFragment.appsList
            // Picks the tip from the current UI: a visible start button gives the start tip, a
            // fully opaque apps list gives the apps tip, and anything else gives the general
            // dialog, created lazily.
            if (testFragment.startButton?.visibility == View.VISIBLE) {
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog")
                testFragment.showTestStartTip()
            } else if (appsList != null && appsList.alpha == 1f) {
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog")
                testFragment.showMonsterAppsTip()
            } else {
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog")
                if (testFragment.monsterDialog == null) {
                    testFragment.monsterDialog = MonsterDialog(testFragment.dialogController)
                }
                testFragment.monsterDialog?.setPrimaryButton(testFragment.getString(R.string.got_it), null)
                testFragment.monsterDialog?.showMessage(testFragment.getString(R.string.monster_dialog_title_speedtest), testFragment.getString(R.string.monster_dialog_message_speedtest))
            }
        } else if (selectedTab == 1) {
            if (mapAndStatsFragment != null) {
                Analytics.INSTANCE.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog")
                val dashboardStep = DashboardDialogStep(this)
                monsterController.setupListener = dashboardStep
                if (monsterController.isAttached) {
                    dashboardStep.onCancel()
                }
            }
        } else if (selectedTab == 2 && historyFragment != null) {
            Analytics.INSTANCE.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog")
            val historyStep = HistoryDialogStep(this)
            monsterController.setupListener = historyStep
            if (monsterController.isAttached) {
                historyStep.onCancel()
            }
        }
    }

    /**
     * Phases of a speed test; in the code shown, this activity sets only READY, FINISHED and
     * STARTED.
     */
    enum class TestState {
        READY, STARTED, FINISHED, RUNNING_PING, RUNNING_DOWNLOAD, RUNNING_UPLOAD
    }

    enum class PermissionState {
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }

    companion object {
        /**
         * Kept in the companion so every instance and Java callers, through JvmField, share one
         * static flag; startTest reads it to skip starts while paused.
         */
        @JvmField var resumed = false
    }
}
