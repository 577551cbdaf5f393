/*
 * Runs a network speed test on one screen and shows ping, download and upload as animated circles,
 * meteors and a progress bar, then a horizontal list of rated apps. onCreate builds the test
 * engine (one of two TaskController implementations, picked by a sample flag) and registers a
 * result listener; onCreateView binds every view; beginSpeedTest plays the transition and starts
 * the engine after 800 ms. Phase changes arrive through the companion's onTestStateChanged, which
 * stores the latest result and state and branches on the state ordinal, while statePoller re-reads
 * the running phase about once per second. These paths share mutable fields: testResult,
 * testState, the max and colour values and handler. The max values must be derived from
 * performanceEvaluator before the update methods scale the circles. Tip dialogs from the
 * activity's dialog controller appear or stay hidden depending on stored preference flags and on
 * the location and phone-state permissions.
 */
package app.grade.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import app.device.AndroidVersion
import app.device.PermissionChecker
import app.ui.history.AppListAdapter
import app.animation.MoveAnimator
import app.callback.CancelListener
import app.callback.FragmentListener
import app.callback.ResultReceiver
import app.callback.RetryListener
import app.speedtest2.SpeedTestResult
import app.speedtest.core.result.PerformanceRequirement
import app.speedtest.core.result.PerformanceRequirements
import app.speedtest.core.result.Rating
import app.monster.view.MonsterDialog
import app.monster.view.DialogContent
import app.monster.view.MonsterView
import app.preferences.AppPreferences
import app.sdk.speedtest.SpeedTestController
import app.sdk.speedtest.SpeedTestPresenter
import app.sdk.speedtest.SpeedTestDependencies
import app.sdk.speedtest.TaskController
import app.tasks.model.Defaults
import app.tasks.model.Limits
import app.tasks.probe.SpeedProbe
import app.speedtest.SpeedTestTask
import app.util3.Analytics
import app.util3.DisplayUtils
import app.util3.ThemeColors
import app.util3.TimeRange
import app.util2.isRtlLayout
import app.util2.logError
import d.c.a.n.speedtest.TestState
import app.session.forwarding.ForwardingListener
import app.jobresult.bind.JobResultBinder
import serialization.SdkResultMapper
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import java.lang.ref.WeakReference
import java.util.ArrayList

class SpeedTestFragment : Fragment() {

    /**
     * Set once in onCreateView and used in resetResultsLayout to mirror label and button offsets
     * for right-to-left layouts.
     */
    var isRtl: Boolean = false
    /**
     * Neutral colour that circles, meteors and the progress bar reset to; onCreateView and
     * resetResultsLayout both set it to the theme's poor colour.
     */
    var baseColor: Int = 0
    /**
     * Colour of the most recent rating, written by each update method and animated into the
     * circle, meteor and progress bar of that phase.
     */
    var performanceColor: Int = 0
    /**
     * True until the first beginSpeedTest of a round; it picks between sliding the test card in
     * and sliding the previous results away. showStartScreen sets it back to true one second after
     * it runs.
     */
    var isFirstRun: Boolean = true
    /**
     * Latency limit of the POOR requirement. The ping circle's max is this minus awesomePingValue,
     * so limits of 150 and 30 would give a circle range of 120.
     */
    var maxPingValue: Int = 0
    var awesomePingValue: Int = 0
    /**
     * AWESOME minimum download divided by 1000 and truncated, so a requirement of 50500 becomes
     * 50. It is the full-scale value passed to updateSpeedCircle.
     */
    var maxDownloadValue: Int = 0
    /**
     * Same derivation as maxDownloadValue, taken from the AWESOME minimum upload.
     */
    var maxUploadValue: Int = 0
    @JvmField var startButton: Button? = null
    @JvmField var connectionNameText: TextView? = null
    var headerText: TextView? = null
    @JvmField var speedTestCard: RelativeLayout? = null
    var introPingCircle: Circle? = null
    var introDownloadCircle: Circle? = null
    var introUploadCircle: Circle? = null
    var closeCardButton: RelativeLayout? = null
    /**
     * Screen size in pixels used by all position math here; both stay 0 until assigned, which
     * collapses every computed position toward the origin.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0
    var refreshLayout: LinearLayout? = null
    @JvmField var headerLayout: RelativeLayout? = null
    var pingCircle: Circle? = null
    var downloadCircle: Circle? = null
    var uploadCircle: Circle? = null
    var pingMeteor: Meteor? = null
    var downloadMeteor: Meteor? = null
    @JvmField var uploadMeteor: Meteor? = null
    var displayMetrics: DisplayMetrics? = null
    var progressBar: SmoothProgressBar? = null
    /**
     * Progress animation created by ProgressStarter. Phase changes cancel it, while
     * showStartScreen and the final results state end it.
     */
    var progressAnimator: ObjectAnimator? = null
    var pingLabel: CircularTextView? = null
    var downloadLabel: CircularTextView? = null
    var uploadLabel: CircularTextView? = null
    /**
     * Latest result passed to onTestStateChanged. It is null before the first callback, and the
     * update methods catch the failure that null causes.
     */
    var testResult: SpeedTestResult? = null
    /**
     * Rating thresholds. The update methods and the delayed start in beginSpeedTest dereference it
     * with !!, so it must be set before a test starts.
     */
    @JvmField var performanceEvaluator: PerformanceRequirements? = null
    var lastPerformance: Rating? = null
    /**
     * Last state received. statePoller branches on its ordinal, so it must change in step with
     * testResult.
     */
    var testState: TestState = TestState.NOT_STARTED
    /**
     * Created with the looper of the thread that constructs the fragment. It carries statePoller,
     * progressStarter and every delayed UI step, and removeCallbacks on it is how polling stops.
     */
    @JvmField var handler: Handler? = Handler()
    /**
     * Invisible layout view whose height and y set the final vertical position in
     * moveCircleToResults.
     */
    var circlesAnchorView: View? = null
    @JvmField var appsList: RecyclerView? = null
    var appRowAdapter: AppListAdapter? = null
    /**
     * Horizontal offset for the start-again and add-more buttons; resetResultsLayout uses it
     * positive for right-to-left layouts and negative otherwise.
     */
    var buttonRightMargin: Float = 0.toFloat()
    var bottomMargin: Float = 0.toFloat()
    var addMoreButton: Button? = null
    var lastTestTime: Long = -1
    var resultHeader: RelativeLayout? = null
    var startAgainButton: Button? = null
    var speedTestSetup: SpeedTestDependencies? = null
    var speedTestEngine: TaskController? = null

    /**
     * Taken again from MainActivity in each onResume. Some paths null-check it and others use !!,
     * so a tip shown before the first onResume needs it already set.
     */
    @JvmField var dialogController: MonsterView? = null
    @JvmField var monsterDialog: MonsterDialog? = null

    var permissionHelper: PermissionChecker? = null
    @JvmField var deviceInfo: AndroidVersion? = null

    /**
     * Assigned only when the host context implements ResultReceiver; otherwise it stays null.
     */
    @JvmField var navigationCallbacks: ResultReceiver? = null
    /**
     * Assigned only when the host implements RetryListener; onRetry is called after the engine
     * starts successfully.
     */
    var speedTestCallbacks: RetryListener? = null

    /**
     * Periodically refreshes the results of the phase that is currently running,
     * matched by the ordinal of the test state.
     */
    var statePoller: Runnable = object : Runnable {
        // Refreshes only the phase that is running: ordinal 2 refreshes ping and download, 5
        // refreshes download and 8 refreshes upload. Any other ordinal just reschedules.
        override fun run() {
            StringBuilder("run() called ").append(testState).toString()
            val ordinal = testState.ordinal
            if (ordinal == 2) {
                updatePingResult()
                updateDownloadResult()
            } else if (ordinal == 5) {
                updateDownloadResult()
            } else if (ordinal == 8) {
                updateUploadResult()
            }
            // The repost is unconditional, so the loop runs until
            // handler.removeCallbacks(statePoller) in showStartScreen, onDestroy or the results
            // state. That call also drops every pending copy.
            handler!!.postDelayed(statePoller, 1034)
        }
    }

    /**
     * One reusable runnable, so startProgressAnimation can remove a pending start before posting a
     * new one.
     */
    var progressStarter = ProgressStarter()

    /**
     * Limits the data-usage tip to once per fragment instance, even when its preference flag was
     * never set.
     */
    var dataUsageTipShown = false

    private fun animateLabelsToCenter() {
        // Puts the ping circle's centre at four fifths of the screen width and centres the label
        // under it. With screen 1000, circle 200 and label 100: circle x = 1000 - 200 - 100 = 700,
        // centre 800; label x = 700 + 50 = 750, centre 800.
        val screen = screenWidth

        val labelWidthDiff = pingCircle!!.width - pingLabel!!.width
        val labelCenterX = screen - screen / 5f - (pingCircle!!.width / 2f)
        val labelLeftX = labelCenterX + labelWidthDiff / 2f
        pingCircle!!.animate().x(labelCenterX).setDuration(500).start()
        pingLabel!!.animate().x(labelLeftX).setDuration(500).start()
    }

    /**
     * Animate the alpha of a view over a short duration
     *
     * @param pView view to fade
     */
    fun fadeView(pView: View, alpha: Float) {
        // A 100 ms fade with no delay.
        this.animateAlpha(pView, alpha, 100, 0)
    }

    /**
     * Animate alpha on a view
     *
     * @param pView    view to animate (fade out or fade in)
     * @param pValue   destination alpha value
     * @param duration length of the animation
     * @param delay    delay before starting the animation
     */
    fun animateAlpha(pView: View, pValue: Float, duration: Int, delay: Int) {
        // Duration and start delay are set on every call because a view's ViewPropertyAnimator
        // keeps its last settings for later animations on that view.
        pView.animate().alpha(pValue).setDuration(duration.toLong()).setStartDelay(delay.toLong())
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The list is reloaded first. The itemCount below is therefore read from the adapter
        // loadAppsList has just created, before AppListLoader delivers its items.
        loadAppsList()
        // Result code 2 starts a new test. Otherwise the refresh layout is kept or shown (code 1,
        // or already visible) unless the adapter holds exactly one item; in that case performance
        // display is turned on without a notify.
        if (resultCode == 2) {
            beginSpeedTest()
        } else if (appRowAdapter!!.itemCount != 1 && (resultCode == 1 || refreshLayout!!.visibility == View.VISIBLE)) {
            refreshLayout!!.visibility = View.VISIBLE
            appRowAdapter!!.showPerformance = false
            appRowAdapter!!.notifyDataSetChanged()
        } else {
            appRowAdapter!!.showPerformance = true
        }
    }

    fun positionIntroCircles() {
        // Returns early when the fragment is not active, because dpToPx and the views need a live
        // context.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }
        // Offsets each intro circle 30 dp from centre in a different direction (ping up and right,
        // download down and right, upload down and left) and makes it opaque. The moves below then
        // animate all three to the centre.
        val param = DisplayUtils.dpToPx(context, 30)
        moveCircle(introPingCircle!!, param.toFloat(), -param.toFloat())
        moveCircle(introDownloadCircle!!, param.toFloat(), param.toFloat())
        moveCircle(introUploadCircle!!, -param.toFloat(), param.toFloat())

        // The start button is placed at screen centre directly, using its measured size; a size of
        // 0 would shift it by half its width.
        startButton!!.x = (screenWidth / 2 - startButton!!.width / 2).toFloat()
        startButton!!.y = (screenHeight / 2 - startButton!!.height / 2).toFloat()

        // All three start after 500 ms. Upload takes 1200 ms against 1000, so it arrives last.
        moveCircleToCenter(introPingCircle!!, 500, 1000)
        moveCircleToCenter(introDownloadCircle!!, 500, 1000)
        moveCircleToCenter(introUploadCircle!!, 500, 1200)
    }

    /**
     * Displays first screen
     */
    fun showStartScreen() {
        // Sets a static cancelled flag on the imported task class before any view is reset;
        // nothing in this class clears it again.
        d.c.a.n.speedtest.SpeedTestTask.cancelled = true

        fadeView(uploadMeteor!!, 0f)
        progressBar!!.alpha = 0f
        // The poller is removed before the layout reset so a pending tick cannot repaint the
        // circles that resetResultsLayout has just cleared.
        handler!!.removeCallbacks(statePoller)
        if (progressAnimator != null && progressAnimator!!.isRunning) {
            progressAnimator!!.end()
        }
        resetResultsLayout()

        startAgainButton!!.isEnabled = true
        startAgainButton!!.isClickable = true
        // Slides the card down by a full screen height, taking it off screen.
        speedTestCard!!.animate().translationY(screenHeight.toFloat()).setDuration(400).start()
        positionIntroCircles()

        // After one second, once the card has left, the start button returns and navigation is
        // enabled again. isFirstRun is set again so the next beginSpeedTest slides the card in.
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                isFirstRun = true
                startButton!!.visibility = View.VISIBLE
                setNavigationEnabled(true)
                dialogController?.show()
            }
        }, 1000)

        closeCardButton!!.alpha = 0f
        closeCardButton!!.isEnabled = false
        setTitle(getString(R.string.app_name))
    }

    /**
     * Enable or disable tab and drawer navigation of the main activity
     */
    fun setNavigationEnabled(enabled: Boolean) {
        // Works on two parts of MainActivity. The tab strip's first child and its children get
        // their clickable state and tab text colours, and pager swipe follows only when the swipe
        // preference is on. The drawer indicator changes only when the tracked drawerUnlocked
        // state differs from the requested one. A host that is not MainActivity is left alone.
        val currentActivity = activity
        if (currentActivity != null && currentActivity is MainActivity) {
            if (currentActivity.tabLayout != null) {
                val headerContainer = currentActivity.tabLayout!!.getChildAt(0) as LinearLayout?

                if (headerContainer != null) {
                    headerContainer.isEnabled = enabled
                    for (i in 0 until headerContainer.childCount) {
                        val textView = headerContainer.getChildAt(i)
                        if (textView != null) {
                            textView.isClickable = enabled
                            if (enabled) {
                                currentActivity.tabLayout!!.setTabTextColors(ContextCompat.getColor(currentActivity, R.color.gray),
                                        ContextCompat.getColor(currentActivity, R.color.white))
                            } else {
                                currentActivity.tabLayout!!.setTabTextColors(ContextCompat.getColor(currentActivity, R.color.disabled_component_during_speedtest),
                                        ContextCompat.getColor(currentActivity, R.color.white))
                            }
                        }
                    }
                }
            }
            // When the swipe preference is off, the pager is never touched here, so a test cannot
            // unlock swiping the user disabled.
            if (AppPreferences.getInstance().isPagerSwipeEnabled) {
                currentActivity.setPagerSwipeEnabled(enabled)
            }
        }
        val mainActivity = activity
        if (mainActivity != null && mainActivity is MainActivity) {
            if (mainActivity.drawerLayout != null) {
                // Skips the icon change when drawerUnlocked already equals the requested state, so
                // repeated calls do not re-set the indicator.
                if (mainActivity.drawerUnlocked && enabled || !mainActivity.drawerUnlocked && !enabled) {
                    // Already in the requested state
                } else {
                    mainActivity.drawerUnlocked = enabled
                    mainActivity.drawerToggle.setHomeAsUpIndicator(if (enabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp)
                }
            }

            // setDrawerUnlocked runs only when the isDrawerUnlocked preference is true, whatever
            // the local variable is called.
            val locked = AppPreferences.getInstance().isDrawerUnlocked
            if (locked) {
                mainActivity.setDrawerUnlocked(enabled)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binder and listener built here feed the dependency container that the engine
        // implementations draw their parts from.
        val storage = JobResultBinder(requireActivity())
        val trusted = ForwardingListener(storage)

        val secretProvider = SdkResultMapper()

        speedTestSetup = SpeedTestDependencies(
                Application.getConfigStore(),
                AppPreferences.getInstance(),
                trusted,
                secretProvider,
                Limits(),
                Defaults(),
                Application.getSettings()
        )
        deviceInfo = AndroidVersion()
        permissionHelper = PermissionChecker(requireContext(), deviceInfo!!)

        val listener = SpeedTestResultListener(this)
        val setup = speedTestSetup!!
        // The sample flag selects the engine: the controller built from the setup's task use case,
        // mappers and repository, or the presenter built on the preferences manager alone. Both
        // are used only through TaskController.
        val engine: TaskController = if (setup.sdkPicker.isInSample)
            SpeedTestController(setup.sdkTaskUseCase, setup.sdkResultMapper, setup.speedTestStateMapper, setup.speedTestResultMapper, setup.speedTestRepository)
        else
            SpeedTestPresenter(setup.preferencesManager)
        speedTestEngine = engine
        // The listener is attached before initialize so no engine callback can be missed;
        // onDestroy detaches it by passing null.
        engine.addListener(listener)
        speedTestEngine!!.initialize(context)
    }

    /**
     * Animate download circle to the left under papers
     */
    fun moveDownloadCircleLeft() {
        // Centres the download circle and its label at one fifth of the screen width, for example
        // x centre 200 on a 1000 px screen, clearing room for the upload circle.
        downloadCircle!!.animate().x(screenWidth / 5f - downloadCircle!!.width / 2f).setDuration(500).start()
        downloadLabel!!.animate().x(screenWidth / 5f - downloadLabel!!.width / 2f).setDuration(500).start()
    }

    /**
     * Start test
     */
    fun startPingTest() {
        // Returns early when the fragment is not active, since getString and dpToPx need an
        // attached context.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }
        setTitle(getString(R.string.testing_ping))
        // Starts the one-second result polling for the whole test; later phases depend on this
        // single post.
        handler!!.post(statePoller)
        pingCircle!!.alpha = 1f
        pingLabel!!.alpha = 1f
        pingMeteor!!.startFlying()
        animateAlpha(pingMeteor!!, 1f, 300, 0)
        // The ping meteor drifts 30 dp to the right over 900 ms while it fades in over 300 ms.
        pingMeteor!!.animate().translationX(DisplayUtils.dpToPx(context, 30).toFloat()).setDuration(900)
                .setInterpolator(DecelerateInterpolator()).start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching; the host context must implement
        // FragmentListener, or the cast throws.
        val rootView = inflater.inflate(R.layout.fragment_speedtest, container, false)
        (context as FragmentListener).onFragmentAttached(this)

        // Full display metrics are filled here; loadAppsList reads their pixel width, so it must
        // run after this.
        displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        isRtl = isRtlLayout(requireContext())
        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        bottomMargin = context!!.resources.getDimension(R.dimen.margin_bottom)

        startButton = rootView.findViewById<View>(R.id.btStartTest) as Button
        // The tag carries the dialog text that the tip dialog shows when it points at this button;
        // showTestStartTip and the permission tip overwrite it.
        startButton!!.tag = DialogContent(getString(R.string.monster_dialog_title_speedtest),
                getString(R.string.monster_dialog_message_speedtest))
        startButton!!.setOnClickListener(ToggleClickListener(this))

        circlesAnchorView = rootView.findViewById(R.id.fakeViewToCalculatePositionToAnimateCircles)

        // The start-again button stays invisible and inert until the results state enables it.
        startAgainButton = rootView.findViewById<View>(R.id.btStartTestAgain) as Button
        startAgainButton!!.alpha = 0f
        startAgainButton!!.isEnabled = false
        startAgainButton!!.isClickable = false
        startAgainButton!!.setOnClickListener(StopClickListener(this))
        appsList = rootView.findViewById(R.id.recyclerView)
        headerText = rootView.findViewById(R.id.tvHeader)
        connectionNameText = rootView.findViewById(R.id.tvConnectionName)
        connectionNameText!!.alpha = 0f
        addMoreButton = rootView.findViewById(R.id.btAddMore)
        addMoreButton!!.setOnClickListener(AddAppClickListener(this))

        pingCircle = rootView.findViewById(R.id.circlePing)
        downloadCircle = rootView.findViewById(R.id.circleDownload)
        uploadCircle = rootView.findViewById(R.id.circleUpload)
        pingLabel = rootView.findViewById(R.id.labelPing)
        downloadLabel = rootView.findViewById(R.id.labelDownload)
        uploadLabel = rootView.findViewById(R.id.labelUpload)
        introPingCircle = rootView.findViewById(R.id.introCirclePing)
        introDownloadCircle = rootView.findViewById(R.id.introCircleDownload)
        introUploadCircle = rootView.findViewById(R.id.introCircleUpload)
        speedTestCard = rootView.findViewById(R.id.cardSpeedTest)
        closeCardButton = rootView.findViewById(R.id.rlButtonCloseCard)
        closeCardButton!!.isEnabled = false
        closeCardButton!!.setOnClickListener(RefreshClickListener(this))

        resultHeader = rootView.findViewById(R.id.layoutResultHeader)
        headerLayout = rootView.findViewById(R.id.layoutHeader)
        refreshLayout = rootView.findViewById(R.id.layoutRefreshTest)
        pingMeteor = rootView.findViewById(R.id.pingMeteor)
        downloadMeteor = rootView.findViewById(R.id.downloadMeteor)
        uploadMeteor = rootView.findViewById(R.id.uploadMeteor)
        progressBar = rootView.findViewById(R.id.pbSpeedTest)

        // RecyclerView's LayoutManager
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The manager is built vertical and then switched, so the apps list scrolls horizontally.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        linearLayoutManager.scrollToPosition(0)
        appsList!!.layoutManager = linearLayoutManager
        appsList!!.setHasFixedSize(true)

        // Global layout callbacks fire once views are measured, so work that needs real widths and
        // heights can wait for the card's layout pass.
        speedTestCard!!.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this))

        loadAppsList()

        appsList!!.itemAnimator = DefaultItemAnimator()

        // Both callbacks are optional; a host that lacks an interface leaves that field null.
        if (context is ResultReceiver) {
            navigationCallbacks = context as ResultReceiver
        }
        if (context is RetryListener) {
            speedTestCallbacks = context as RetryListener
        }

        baseColor = ThemeColors.INSTANCE.colorPoor

        // AsyncTask.execute(Runnable) runs LoadResultsTask on AsyncTask's serial executor, off the
        // main thread.
        AsyncTask.execute(LoadResultsTask(this))
        // Applies the stored swipe preference to the pager as soon as the view is created.
        val pagerSwipeEnabled = AppPreferences.getInstance().isPagerSwipeEnabled
        val currentActivity = activity
        if (currentActivity != null && currentActivity is MainActivity) {
            currentActivity.setPagerSwipeEnabled(pagerSwipeEnabled)
        }
        return rootView
    }

    fun startTestWhenReady() {
        // An inactive fragment cannot show dialogs, so the check is retried once after one second
        // through ReloadRunnable on a handler bound to the calling thread.
        if (!DisplayUtils.isFragmentActive(this)) {
            Handler().postDelayed(ReloadRunnable(this), 1000)
        } else {
            checkTestPrerequisites()
        }
    }


    override fun onDestroy() {
        // Polling stops first, then the listener is cleared before shutdown, so no callback can
        // reach the fragment while it is being destroyed.
        handler!!.removeCallbacks(statePoller)
        if (speedTestEngine != null) {
            speedTestEngine!!.addListener(null)
            speedTestEngine!!.shutdown(context)
        }
        super.onDestroy()
    }

    fun moveCircleToResults(circle: Circle, delay: Int) {
        val animator = MoveAnimator(context)
        // Target y is half the anchor height plus the header height, minus the anchor's y and a
        // quarter of the circle height, and never above the header. With anchor height 400, anchor
        // y 100, header 150 and circle 200: 200 + 150 - 100 - 50 = 200. With anchor y 300 the
        // result is 0, clamped to 150.
        val headerHeight = resultHeader!!.height.toFloat()
        var y = circlesAnchorView!!.height / 2f + headerHeight - circlesAnchorView!!.y - circle.height / 4f
        if (y < resultHeader!!.height) {
            y = resultHeader!!.height.toFloat()
        }
        // x stays the same, so each circle keeps the column it reached during the test and only
        // moves vertically, over 600 ms after the given delay.
        animator.animateMove(circle, circle.x, y, delay, 600)
    }

    /**
     * Reset one circle
     */
    fun resetCircle(pCircle: Circle, pLabel: CircularTextView) {
        // The value, opacity and colour go back to neutral, and the circle is centred
        // horizontally. Its y sits above its label and 1.5 bottom margins from the bottom: screen
        // 1600, circle 200, label 50 and margin 20 give 1600 - 200 - 50 - 30 = 1320.
        pCircle.setValue(0f)
        pCircle.alpha = 0f
        pCircle.x = (screenWidth / 2 - pCircle.width / 2).toFloat()
        pCircle.y = screenHeight - pCircle.height - pLabel.height - bottomMargin * 1.5f
        pCircle.setColor(baseColor)
        pLabel.alpha = 0f

        // Only the label's x is reset; its y stays as laid out.
        pLabel.x = (screenWidth / 2 - pLabel.width / 2).toFloat()
        pLabel.setPerformance(Rating.POOR)
    }

    /**
     * Show a circle shifted by the given offsets
     *
     * @param pCircle     circle to move
     * @param pTranslateX X offset on the x axis
     * @param pTranslateY Y offset on the y axis
     */
    fun moveCircle(pCircle: Circle, pTranslateX: Float, pTranslateY: Float) {
        // Sets translation immediately without animating. Callers then animate the circle back
        // from this offset.
        pCircle.alpha = 1f
        pCircle.translationX = pTranslateX
        pCircle.translationY = pTranslateY
    }

    /**
     * Reset one meteor
     *
     * @param pMeteor meteor to reset
     */
    fun resetMeteor(pMeteor: Meteor) {
        // Stopping before starting restarts the flying animation from a clean state even when it
        // was already running.
        pMeteor.alpha = 0f
        pMeteor.setColor(baseColor)
        pMeteor.setGradientColor(baseColor)
        pMeteor.setValue(1)
        pMeteor.stopFlying()
        pMeteor.startFlying()
    }

    /**
     * Reset the layout when the first screen appears
     */
    fun resetResultsLayout() {
        // Runs only while the fragment is active. It puts every element in its pre-test spot:
        // meteors off to the right, above the top and at the bottom edge; header and apps list off
        // the right edge and hidden. The results state later animates them back in.
        if (DisplayUtils.isFragmentActive(this)) {
            setTitle(getString(R.string.app_name))
            resetCircle(pingCircle!!, pingLabel!!)
            resetCircle(downloadCircle!!, downloadLabel!!)
            resetCircle(uploadCircle!!, uploadLabel!!)
            resetMeteor(pingMeteor!!)
            pingMeteor!!.x = screenWidth.toFloat()
            pingMeteor!!.y = (screenHeight / 3).toFloat()
            resetMeteor(downloadMeteor!!)
            // Places the download meteor 300 px above the top so it can drop in when the download
            // phase starts.
            downloadMeteor!!.y = -300f
            resetMeteor(uploadMeteor!!)
            uploadMeteor!!.y = (screenHeight - uploadMeteor!!.height).toFloat()
            baseColor = ThemeColors.INSTANCE.colorPoor
            performanceColor = ThemeColors.INSTANCE.colorPoor

            lastPerformance = Rating.POOR
            progressBar!!.progress = 0
            progressBar!!.alpha = 0f
            progressBar!!.visibility = View.VISIBLE
            progressBar!!.setColor(baseColor)
            progressBar!!.indeterminateDrawable.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP)

            resultHeader!!.alpha = 0f
            // Labels keep a 20dp inset from the start edge, mirrored for RTL
            val staticPadding = DisplayUtils.dpToPx(context, 20)
            val xResultHeaderPos = if (isRtl) resultHeader!!.width - connectionNameText!!.width - staticPadding else staticPadding
            connectionNameText!!.x = xResultHeaderPos.toFloat()
            connectionNameText!!.alpha = 1f

            val xAgainButtonPos = if (isRtl) buttonRightMargin else -buttonRightMargin
            startAgainButton!!.translationX = xAgainButtonPos
            startAgainButton!!.alpha = 1f
            // The start-again button is visible again but stays disabled until the results state
            // enables it.
            startAgainButton!!.isEnabled = false
            startAgainButton!!.isClickable = false
            headerLayout!!.alpha = 0f
            // Moving header and list to x = screenWidth lets the results state slide them in by
            // animating translation back to 0.
            headerLayout!!.x = screenWidth.toFloat()
            appsList!!.alpha = 0f
            appsList!!.x = screenWidth.toFloat()
            refreshLayout!!.visibility = View.GONE
            refreshLayout!!.translationX = 0f
            val xTextHeaderPos = if (isRtl) resultHeader!!.width - headerText!!.width - staticPadding else staticPadding
            headerText!!.x = xTextHeaderPos.toFloat()
            headerText!!.alpha = 1f
            addMoreButton!!.translationX = xAgainButtonPos
            addMoreButton!!.alpha = 1f
        }
    }

    /**
     * Move the ping result aside and show the download result
     */
    fun showDownloadResult() {
        // The label move is posted, so it runs on a later pass of the message loop, after the
        // current updates are applied.
        handler!!.post { animateLabelsToCenter() }

        updateDownloadResult()

        downloadCircle!!.alpha = 1f
        downloadLabel!!.alpha = 1f
    }

    fun setTitle(pTitle: String) {
        // The host must be an AppCompatActivity; a null activity fails the cast, while a missing
        // action bar is skipped.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setTitle(pTitle)
    }

    fun loadAppsList() {
        // A new adapter is built on every call; any state set on the previous one, such as
        // showPerformance, is not carried over.
        appRowAdapter = AppListAdapter(R.layout.fragement_speedtest_app_row, context, displayMetrics!!.widthPixels)
        appsList!!.adapter = appRowAdapter
        appRowAdapter!!.addListener = FragmentAddClickListener(this)
        appRowAdapter!!.itemListener = FragmentItemClickListener(this)
        // The rows arrive later, from AppListLoader's onPostExecute on the main thread.
        AppListLoader(this).execute()
    }

    fun needsLocationPermission(): Boolean {
        // Returns true only on Marshmallow or later, and only when fine location is neither
        // granted nor marked for a rationale; every other case returns false.
        val isMarshmallow = deviceInfo!!.isMarshmallowOrLater()
        var needed = false
        if (isMarshmallow) {
            val checker = permissionHelper!!
            val permissionState: Int
            if (checker.androidVersion.isMarshmallowOrLater()) {
                // Not granted and no rationale together set state 0, the only state that counts as
                // needed.
                val granted = checker.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                val rationale = checker.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                if (!granted && !rationale) {
                    permissionState = 0
                } else {
                    permissionState = 1
                }
            } else {
                permissionState = 1
            }
            if (permissionState == 0) {
                needed = true
            }
        }
        return needed
    }

    fun needsPhoneStatePermission(): Boolean {
        // Same test as needsLocationPermission for READ_PHONE_STATE. When it returns true it also
        // records that the user has been asked, even though no request is made here.
        if (deviceInfo!!.isMarshmallowOrLater()) {
            val checker = permissionHelper!!
            val permissionState: Int
            if (checker.androidVersion.isMarshmallowOrLater()) {
                val granted = checker.hasPermission("android.permission.READ_PHONE_STATE")
                val rationale = checker.shouldShowRationale(this, "android.permission.READ_PHONE_STATE")
                if (!granted && !rationale) {
                    permissionState = 0
                } else {
                    permissionState = 1
                }
            } else {
                permissionState = 1
            }
            if (permissionState == 0) {
                AppPreferences.getInstance()
                        .preferences
                        .edit()
                        .putBoolean("pref_has_user_been_asked_to_grant_read_phone_state", true)
                        .apply()
                return true
            }
        }
        return false
    }

    fun showMonsterAppsTip() {
        // Stores a setup listener on the dialog controller and runs it at once only when the
        // controller is attached; otherwise the listener is only stored.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }

        dialogController!!.setupListener = object : CancelListener {
            override fun onCancel() {
                if (monsterDialog == null) {
                    monsterDialog = MonsterDialog(dialogController)
                }
                monsterDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Got it sets the apps-tip flag, which checkTestPrerequisites checks
                        // before showing this tip again, and turns the automatic tips off.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_apps")
                        if (AppPreferences.getInstance().isMonsterDialogEnabled) {
                            AppPreferences.getInstance().setMonsterDialogEnabled(false)
                        }
                    }
                })
                // The tip is built only while the apps list is fully opaque, which happens after
                // the results state has faded it in.
                if (appsList != null && appsList!!.alpha == 1f) {
                    // show last speedtest advanced information
                    appsList!!.tag = DialogContent(getString(R.string.monster_dialog_app_performance_title), getString(R.string.monster_dialog_app_performance_message))
                    val dialog = monsterDialog
                    val anchor: View? = appsList
                    // The legend is inflated from the application context with no parent; its two
                    // labels are recoloured to the theme's awesome text colour.
                    val legend = (Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(R.layout.monster_extension_dialog_legend, null)
                    (legend.findViewById<View>(R.id.awesomeLegend) as CircularTextView)
                            .setTextColor(ThemeColors.INSTANCE.colorAwesomeText)
                    (legend.findViewById<View>(R.id.awesomeLegendReduced) as CircularTextView)
                            .setTextColor(ThemeColors.INSTANCE.colorAwesomeText)
                    val extensions = arrayOf<View?>(legend)
                    // Attach the legend below the dialog and point it at the apps list
                    if (dialog!!.host.isAttached && anchor != null && AppPreferences.getInstance().isMonsterVisible && dialog.bottomTriangleView != null) {
                        dialog.clearExtensionViews()
                        dialog.extensionContainer = dialog.dialogLayout.findViewById<View>(R.id.layoutExtension) as LinearLayout
                        for (extension in extensions) {
                            if (extension != null) {
                                dialog.extensionViews.add(extension)
                                dialog.extensionContainer.addView(extension)
                            }
                        }
                        val tag = anchor.tag
                        // The tag was set on the apps list a few lines above, so this check passes
                        // and the dialog takes that title and message.
                        if (tag != null && tag is DialogContent) {
                            dialog.bottomTriangleView.visibility = View.VISIBLE
                            dialog.highlightedView = anchor
                            dialog.title = tag.title
                            dialog.message = tag.message
                            dialog.showDialog()
                        }
                    }
                }
            }

        }
        if (dialogController!!.isAttached) {
            dialogController!!.setupListener!!.onCancel()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 1 is handled. The dialog returns only when fine location was granted
        // and the device reports SDK 30 or later.
        if (requestCode == ANDROID_LOCATION_SERVICE_PERMISSION_REQUEST) {
            val checker = permissionHelper!!
            if (checker.hasPermission("android.permission.ACCESS_FINE_LOCATION") && deviceInfo!!.sdkVersion >= 30) {
                val controller = dialogController!!
                // Uses the package-level PermissionDialogListener that takes the fragment, not the
                // inner class of the same name below, which takes no argument.
                val listener = app.grade.ui.PermissionDialogListener(this)
                controller.setupListener = listener
                if (controller.isAttached) {
                    listener.onCancel()
                }
            }
        }
    }

    fun checkTestPrerequisites() {
        // A visible start button means the start screen is showing. In that case the permission
        // tip comes first and the start-test tip second; otherwise the apps tip is considered.
        if (startButton!!.visibility == View.VISIBLE) {
            // needsPhoneStatePermission runs only when location is needed, because of the && short
            // circuit, so the stored asked flag is written only in that case.
            if (needsLocationPermission() && needsPhoneStatePermission()) {
                showPermissionTip()
            } else if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_run_speedtest", false)) {
                if (AppPreferences.getInstance().isMonsterDialogEnabled) {
                    showTestStartTip()
                } else {
                    dialogController!!.slideOutAndHide()
                }
            }
        } else {
            if (appsList != null && appsList!!.alpha == 1f) {
                if (!AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_apps", false)) {
                    if (AppPreferences.getInstance().isMonsterDialogEnabled) {
                        showMonsterAppsTip()
                    } else {
                        dialogController!!.slideOutAndHide()
                    }
                }
            } else {
                // When neither tip applies on the results side, the dialog's primary button gets a
                // null click listener.
                if (monsterDialog == null) {
                    monsterDialog = MonsterDialog(dialogController)
                }
                monsterDialog!!.setPrimaryButton(getString(R.string.got_it), null)
            }
        }

        // Both launch preferences are written on every call, so the stored first start time is the
        // time of the latest check.
        val currentTime = System.currentTimeMillis()
        AppPreferences.getInstance()
                .preferences
                .edit()
                .putLong("pref_first_start_time", currentTime)
                .apply()
        AppPreferences.getInstance()
                .preferences
                .edit()
                .putBoolean("pref_is_first_time_launch", false)
                .apply()
    }

    override fun onResume() {
        // Takes the dialog controller from the host on each resume; a host other than MainActivity
        // fails the cast.
        dialogController = (activity as MainActivity).monsterController
        // After a test, the adapter's latest result is read from the database again so the rows
        // reflect any record saved since.
        if (testResult != null) {
            val adapter = appRowAdapter
            adapter!!.latestResult = SpeedTestDatabase.getInstance(context).choiceRecordDao().getLatest()
            adapter.notifyDataSetChanged()
        }
        super.onResume()
    }

    /**
     * Builds the permission tip on the start button. Its Got it button shows or hides the
     * controller and, on Marshmallow or later, requests both location permissions and phone state
     * under request code 1; the answer arrives in onRequestPermissionsResult.
     */
    inner class PermissionDialogListener : CancelListener {
        override fun onCancel() {
            if (monsterDialog == null) {
                monsterDialog = MonsterDialog(dialogController)
            }
            monsterDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                @SuppressLint("NewApi")
                override fun onClick(v: View) {
                    if (dialogController != null) {
                        if (dialogController!!.isEnabled) {
                            dialogController!!.show()
                        } else {
                            dialogController!!.slideOutAndHide()
                        }
                    }
                    if (deviceInfo!!.isMarshmallowOrLater()) {
                        requestPermissions(
                                arrayOf(
                                        "android.permission.ACCESS_COARSE_LOCATION",
                                        "android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.READ_PHONE_STATE"
                                ),
                                ANDROID_LOCATION_SERVICE_PERMISSION_REQUEST
                        )
                    }
                }
            })
            // The start button's tag is replaced with the permission texts, so the dialog anchored
            // to it by showForView shows these instead of the start-test texts.
            startButton!!.tag = DialogContent(getString(R.string.speed_test_dialog_button_text), getString(R.string.speed_test_dialog_message_text))
            monsterDialog!!.showForView(startButton!!, true)
        }
    }

    fun showPermissionTip() {
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }

        // Same attach-then-run pattern as the other tips: the listener is stored, and it runs now
        // only if the controller is attached.
        dialogController!!.setupListener = PermissionDialogListener()
        if (dialogController!!.isAttached) {
            dialogController!!.setupListener!!.onCancel()
        }
    }

    fun showTestStartTip() {
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }

        // Start-test tip. Got it sets its flag, so checkTestPrerequisites stops offering it, turns
        // automatic tips off, logs an analytics event and then shows or hides the controller by
        // its enabled state.
        dialogController!!.setupListener = object : CancelListener {
            override fun onCancel() {
                if (monsterDialog == null) {
                    monsterDialog = MonsterDialog(dialogController)
                }
                monsterDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                    @SuppressLint("NewApi")
                    override fun onClick(v: View) {
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_run_speedtest")
                        AppPreferences.getInstance().setMonsterDialogEnabled(false)
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_auto_tips_turned_off", "start_test_dialog")
                        if (dialogController != null) {
                            if (dialogController!!.isEnabled) {
                                dialogController!!.show()
                            } else {
                                dialogController!!.slideOutAndHide()
                            }
                        }
                    }
                })
                // Restores the start-test texts on the button tag, which the permission tip may
                // have replaced.
                startButton!!.tag = DialogContent(getString(R.string.monster_dialog_title_speedtest),
                        getString(R.string.monster_dialog_message_speedtest))
                monsterDialog!!.showForView(startButton!!, true)
            }

        }

        if (dialogController!!.isAttached) {
            dialogController!!.setupListener!!.onCancel()
        }
    }

    /**
     * Animate the progress bar to the end over the given duration
     *
     * @param pDuration duration of the animation
     */
    fun startProgressAnimation(pDuration: Long) {
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }
        // Removing the pending starter first means quick successive calls start only one
        // animation, using the latest duration.
        handler!!.removeCallbacks(progressStarter)
        progressStarter.duration = pDuration
        // The 50 ms delay lets the progress reset done by the caller take effect before the
        // animation begins.
        handler!!.postDelayed(progressStarter, 50)
    }


    fun beginSpeedTest() {

        // Counts tests saved within the last hour. The data-usage tip needs at least five of them,
        // the tip not yet shown in this instance, its preference unset and a mobile connection;
        // for example, five tests on mobile data shows the tip and no test starts in this call.
        val hours = TimeRange.HOUR.lengthMillis
        val since = System.currentTimeMillis() - hours

        val database = SpeedTestDatabase.getInstance(context)
        val recentTestsList = database.choiceRecordDao().getNewerThan(since)
        //Check if a tip regarding the data usage should be shown
        if (!dataUsageTipShown && !AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_data_usage", false) && recentTestsList.size >= 5
                && DisplayUtils.isMobileConnected(context)) {
            dataUsageTipShown = true
            val layoutInflater = Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dontAskAgain = layoutInflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null)
            val checkbox = dontAskAgain.findViewById<View>(R.id.cbDontShowAgain) as CheckBox
            if (monsterDialog == null) {
                monsterDialog = MonsterDialog(dialogController)
            }
            // Both buttons get listeners that receive the don't-show-again checkbox, which is
            // inflated as the dialog's extension view.
            monsterDialog!!.setPrimaryButton(resources.getString(R.string.got_it), DataUsageGotItListener(this, checkbox))
            monsterDialog!!.setSecondaryButton(getString(R.string.data_usage_button_secondary), DataUsageCheckListener(this, checkbox))
            monsterDialog!!.showWithExtension(getString(R.string.data_usage_title), getString(R.string.data_usage_explanation), dontAskAgain)
        }

        else {
            if (dialogController != null) {
                // The controller is hidden after 300 ms, leaving the current frame untouched while
                // the test transition starts.
                handler!!.postDelayed(object : Runnable {
                    override fun run() {
                        dialogController!!.slideOutAndHide()
                    }
                }, 300)
            }
            // Navigation locks and the screen stays on for the whole test; the results state
            // undoes both.
            setNavigationEnabled(false)
            setKeepScreenOn(true)
            startAgainButton!!.isEnabled = false
            startAgainButton!!.isClickable = false

            // First run: the intro elements are hidden and the card slides up from its off-screen
            // position over 800 ms.
            if (isFirstRun) {
                isFirstRun = false
                startButton!!.visibility = View.GONE
                introPingCircle!!.alpha = 0f
                introDownloadCircle!!.alpha = 0f
                introUploadCircle!!.alpha = 0f

                speedTestCard!!.visibility = View.VISIBLE
                speedTestCard!!.animate().translationY(0f).setDuration(800)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                            }
                        }).start()
            } else {
                val animator = MoveAnimator(context)
                val interpolator = AccelerateDecelerateInterpolator()
                val decelerateInterpolator = DecelerateInterpolator()

                animator.animateMoveFull(pingCircle, screenWidth.toFloat(), pingCircle!!.y, 20, 100, null, interpolator)
                animator.animateMoveFull(uploadCircle, uploadCircle!!.x + screenWidth.toFloat(), uploadCircle!!.y, 120, 200, null, interpolator)
                animator.animateMoveFull(downloadCircle, (screenWidth - 10).toFloat(), downloadCircle!!.y, 220, 300, null, decelerateInterpolator)

                animator.animateMoveFull(appsList, appsList!!.x + screenWidth.toFloat(), appsList!!.y, 20, 500, null, interpolator)
                animator.animateMoveFull(refreshLayout, (refreshLayout!!.x + screenWidth.toFloat()), refreshLayout!!.y, 20, 500, null, interpolator)
                animator.animateMoveFull(headerText, 150f, headerText!!.y, 20, 360, null, decelerateInterpolator)
                animator.animateMoveFull(addMoreButton, (screenWidth - addMoreButton!!.width / 2).toFloat(), addMoreButton!!.y, 20, 360, null, decelerateInterpolator)
                animator.animateMoveFull(connectionNameText, 150f, connectionNameText!!.y, 20, 360, null, decelerateInterpolator)
                animator.animateMoveFull(startAgainButton, (screenWidth - startAgainButton!!.width / 2).toFloat(), startAgainButton!!.y, 20, 360, null, decelerateInterpolator)
                animateAlpha(headerText!!, 0f, 360, 20)
                animateAlpha(addMoreButton!!, 0f, 360, 20)
                animateAlpha(headerLayout!!, 0f, 360, 20)
                animateAlpha(connectionNameText!!, 0f, 360, 20)
                animateAlpha(startAgainButton!!, 0f, 360, 20)
                animateAlpha(appsList!!, 0.2f, 500, 20)
            }

            // The engine starts after 800 ms, once the transition above has mostly played.
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    val fragment: SpeedTestFragment = this@SpeedTestFragment
                    var activeNetwork: String
                    try {
                        // The network label sent to analytics is the active network's type name.
                        // It is empty when there is no ConnectivityManager, and NONE when there is
                        // no active network or a detached fragment's null context throws.
                        val connectivityManager = fragment.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        if (connectivityManager == null) {
                            activeNetwork = ""
                        } else {
                            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                            if (activeNetworkInfo != null) {
                                activeNetwork = activeNetworkInfo.typeName
                            } else {
                                activeNetwork = "NONE"
                            }
                        }
                    } catch (e: NullPointerException) {
                        logError(TAG, e)
                        activeNetwork = "NONE"
                    }
                    Analytics.INSTANCE.trackEvent("speedtest_fragment", "run_speedtest", activeNetwork)
                    // If the engine refuses to start, an error snackbar is shown and the start
                    // screen restored, and nothing below runs.
                    if (!fragment.speedTestEngine!!.start()) {
                        Snackbar.make(fragment.requireView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show()
                        fragment.showStartScreen()
                        return
                    }
                    // onRetry is called only after the engine accepted the start.
                    val callbacks = fragment.speedTestCallbacks
                    if (callbacks != null) {
                        callbacks.onRetry()
                    }
                    // Derives the scales from the requirements. With POOR max latency 150 and
                    // AWESOME 30, the ping circle spans 120 with an awesome mark at 30; an AWESOME
                    // minDownload of 50000 gives a download scale of 50. The meteors' max is fixed
                    // at 1.
                    if (DisplayUtils.isFragmentActive(fragment)) {
                        fragment.pingMeteor!!.setMaxValue(1)
                        fragment.maxPingValue = fragment.performanceEvaluator!!
                                .getRequirement(Rating.POOR)
                                .maxLatency.toInt()
                        fragment.awesomePingValue = fragment.performanceEvaluator!!.getRequirement(Rating.AWESOME).maxLatency.toInt()
                        fragment.pingCircle!!.setMaxValue((fragment.maxPingValue - fragment.awesomePingValue).toFloat())
                        fragment.pingCircle!!.setMaxAwesomePingValue(fragment.awesomePingValue.toFloat())
                        fragment.maxDownloadValue = (fragment.performanceEvaluator!!.getRequirement(Rating.AWESOME).minDownload / 1000).toInt()
                        fragment.downloadMeteor!!.setMaxValue(1)
                        fragment.downloadCircle!!.setMaxValue(fragment.maxDownloadValue.toFloat())
                        fragment.maxUploadValue = (fragment
                                .performanceEvaluator!!
                                .getRequirement(Rating.AWESOME).minUpload / 1000)
                                .toInt()
                        fragment.uploadMeteor!!.setMaxValue(1)
                        fragment.uploadCircle!!.setMaxValue(fragment.maxUploadValue.toFloat())
                    }


                    // The layout reset runs after the maxima are set but before a running test is
                    // restored; it also sets baseColor back to the poor colour.
                    fragment.resetResultsLayout()
                    val taskChecker = Application.getSettings()
                    // When a manual task is already running, the display is rebuilt from that
                    // task's probe instead of starting the ping phase from scratch.
                    if (taskChecker.hasManualTaskRunning()) {
                        // Resume the display of a test that is already running
                        val latestSpeedTest = taskChecker.resultTaskInfoSource
                        if (latestSpeedTest is SpeedProbe) {
                            fragment.testResult = SpeedTestResult(latestSpeedTest)
                            val probeKind: SpeedProbe.ProbeKind
                            // The phase is inferred from the probe: any upload threads mean
                            // upload, otherwise a positive trimmed download speed means download,
                            // otherwise ping. For example, 0 threads and a speed of 12 gives
                            // DOWNLOAD.
                            if (latestSpeedTest.uploadThreadCount > 0) {
                                probeKind = SpeedProbe.ProbeKind.UPLOAD
                            } else if (latestSpeedTest.trimmedDownloadSpeed > 0) {
                                probeKind = SpeedProbe.ProbeKind.DOWNLOAD
                            } else {
                                probeKind = SpeedProbe.ProbeKind.PING
                            }

                            // Only the meteor of the inferred phase stays visible.
                            fragment.pingMeteor!!.alpha = 0f
                            fragment.downloadMeteor!!.alpha = 0f
                            fragment.uploadMeteor!!.alpha = 0f

                            if (probeKind == SpeedProbe.ProbeKind.PING) {
                                fragment.pingMeteor!!.alpha = 1f
                            } else if (probeKind == SpeedProbe.ProbeKind.DOWNLOAD) {
                                fragment.downloadMeteor!!.alpha = 1f
                            } else {
                                fragment.uploadMeteor!!.alpha = 1f
                            }
                            // Ping is always shown; download and upload are added according to how
                            // far the task has progressed.
                            fragment.updatePingResult()
                            fragment.pingCircle!!.alpha = 1f
                            fragment.pingLabel!!.alpha = 1f
                            if (probeKind == SpeedProbe.ProbeKind.DOWNLOAD) {
                                fragment.showDownloadResult()
                            } else if (probeKind == SpeedProbe.ProbeKind.UPLOAD) {
                                fragment.showDownloadResult()
                                fragment.moveDownloadCircleLeft()
                                fragment.updateUploadResult()
                                fragment.uploadCircle!!.alpha = 1f
                                fragment.uploadLabel!!.alpha = 1f
                            }
                            // The restored path starts polling itself, because startPingTest,
                            // which normally posts it, is skipped here.
                            fragment.handler!!.postDelayed(fragment.statePoller, 1034)
                        } else {
                            fragment.startPingTest()
                        }
                    } else {
                        fragment.startPingTest()
                    }
                    // The progress bar shows as indeterminate until the download phase switches it
                    // to a timed animation.
                    fragment.progressBar!!.alpha = 1f
                    fragment.progressBar!!.setColor(fragment.baseColor)
                    fragment.progressBar!!.progress = 0
                    fragment.progressBar!!.isIndeterminate = true
                    fragment.progressBar!!.progress = 2000
                }
            }, 800)
        }
    }

    /**
     * Update the download result display
     */
    fun updateDownloadResult() {
        // Returns early when inactive. Negative speeds are clamped to 0, then the circle is scaled
        // against maxDownloadValue and the rating colour is animated into the circle, meteor and
        // progress bar.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }
        try {
            var download = testResult!!.downloadSpeedTrimmed.toLong()
            if (download < 0) {
                download = 0
            }

            DisplayUtils.updateSpeedCircle(Application.getAppContext(), downloadCircle!!, maxDownloadValue.toFloat(), download, true)
            lastPerformance = performanceEvaluator!!.ratingFor(
                    download,
                    PerformanceRequirement.Metric.DOWNLOAD
            )
            performanceColor = ThemeColors.INSTANCE.getColorForPerformance(lastPerformance!!)

            downloadCircle!!.animateColorTo(performanceColor, 100)

            // The label's rating is computed again from the same value, so it matches
            // lastPerformance.
            downloadLabel!!.setPerformance(performanceEvaluator!!.ratingFor(
                    download,
                    PerformanceRequirement.Metric.DOWNLOAD
            ))

            downloadMeteor!!.animateColor(performanceColor)

            progressBar!!.setColorChangeAnimationDuration(900)

            progressBar!!.animateColor(performanceColor)
        } catch (ex: Exception) {
            logError(TAG, ex)
        }

    }

    /**
     * Update the ping result display
     */
    fun updatePingResult() {
        // Returns early when inactive. The clamped latency is animated into the ping circle as a
        // raw value, which the circle interprets against the max values set in beginSpeedTest.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }
        try {
            var ping = testResult!!.minMedianLatency
            if (ping < 0) {
                ping = 0
            }

            pingCircle!!.animateValueTo(ping.toFloat())
            // The 30 ms timing is set before the colour animation reads it back on the next line.
            pingCircle!!.setColorChangeAnimationTime(30)

            lastPerformance = performanceEvaluator!!.ratingFor(
                    ping,
                    PerformanceRequirement.Metric.LATENCY)
            performanceColor = ThemeColors.INSTANCE.getColorForPerformance(lastPerformance!!)
            pingCircle!!.animateColorTo(performanceColor, pingCircle!!.colorChangeAnimationTime)
            pingLabel!!.setPerformance(performanceEvaluator!!.ratingFor(
                    ping,
                    PerformanceRequirement.Metric.LATENCY
            ))

            pingMeteor!!.setColorAnimationTime(30)

            pingMeteor!!.animateColor(performanceColor)

            progressBar!!.setColorChangeAnimationDuration(30)


            // During ping the bar is indeterminate, so its indeterminate drawable is tinted
            // directly instead of animated.
            progressBar!!.getIndeterminateDrawable().setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Resources.NotFoundException) {
            logError(TAG, ex)
        } catch (ex: NullPointerException) {
            logError(TAG, ex)
        } catch (ex: IllegalArgumentException) {
            logError(TAG, ex)
        }

    }

    /**
     * Update the upload result display
     */
    fun updateUploadResult() {
        // Mirrors updateDownloadResult for upload, but catches only resource, null-pointer and
        // illegal-argument exceptions.
        if (!DisplayUtils.isFragmentActive(this)) {
            return
        }

        try {
            var upload = testResult!!.uploadSpeedTrimmed.toLong()
            if (upload < 0) {
                upload = 0
            }
            DisplayUtils.updateSpeedCircle(Application.getAppContext(), uploadCircle!!, maxUploadValue.toFloat(), upload, true)
            lastPerformance = performanceEvaluator!!.ratingFor(
                    upload,
                    PerformanceRequirement.Metric.UPLOAD
            )
            performanceColor = ThemeColors.INSTANCE.getColorForPerformance(lastPerformance!!)

            uploadCircle!!.animateColorTo(performanceColor, 100)
            uploadLabel!!.setPerformance(performanceEvaluator!!.ratingFor(
                    upload,
                    PerformanceRequirement.Metric.UPLOAD
            ))
            uploadMeteor!!.animateColor(performanceColor)
            progressBar!!.setColorChangeAnimationDuration(900)
            progressBar!!.animateColor(performanceColor)
        } catch (ex: Resources.NotFoundException) {
            logError(TAG, ex)
        } catch (ex: NullPointerException) {
            logError(TAG, ex)
        } catch (ex: IllegalArgumentException) {
            logError(TAG, ex)
        }

    }

    fun setKeepScreenOn(on: Boolean) {
        // Sets or clears the window's keep-screen-on flag; nothing happens without an activity or
        // window.
        val currentActivity: Activity? = activity
        if (currentActivity != null) {
            val window = currentActivity.window
            if (window != null) {
                if (on) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    fun moveCircleToCenter(circle: Circle, delay: Int, duration: Int) {
        val animator = MoveAnimator(context)
        // API 21 and later use the platform's decelerate_cubic interpolator; earlier versions use
        // a plain DecelerateInterpolator.
        if (Build.VERSION.SDK_INT >= 21) {
            animator.interpolator =
                AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        } else {
            animator.interpolator = DecelerateInterpolator()
        }
        // The target is the circle's top-left position that puts its centre at the screen centre,
        // using its measured size.
        animator.animateMove(
            circle,
            (screenWidth / 2 - circle.width / 2).toFloat(),
            (screenHeight / 2 - circle.height / 2).toFloat(),
            delay,
            duration
        )
    }

    /**
     * Animates the bar's progress linearly from its current value to 1000 over duration
     * milliseconds; for example, a 10000 ms download duration fills 0 to 1000 in ten seconds.
     */
    inner class ProgressStarter : Runnable {
        var duration = 0L
        override fun run() {
            // The animator is stored on the fragment so phase changes and the results state can
            // cancel or end it.
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000)
            progressAnimator!!.duration = duration
            progressAnimator!!.interpolator = LinearInterpolator()
            progressAnimator!!.start()
        }

    }

    /**
     * Loads the performance entries of the monitored apps for the list below the results
     */
    class AppListLoader(fragment: SpeedTestFragment) : AsyncTask<Void, Void, List<Any>>() {
        /**
         * The weak reference lets the fragment be collected while the load runs; results are
         * dropped if it was.
         */
        val fragmentRef: WeakReference<SpeedTestFragment> = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): List<Any> {
            val list = ArrayList<Any>()
            // Apps that are null or have no config are skipped.
            for (app in Application.getConnectivityTracker().getRatedApps()) {
                val performance = if (app != null) app.appConfig else null
                if (performance != null) {
                    list.add(performance)
                }
            }
            // Room left in the list gets an extra placeholder row
            if (list.size < 6) {
                list.add(Any())
            }
            return list
        }

        override fun onPostExecute(result: List<Any>) {
            super.onPostExecute(result)
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Writes to the adapter the fragment holds at delivery time, which may be newer
                // than the one present when the load started.
                val adapter = fragment.appRowAdapter!!
                adapter.items = result
                adapter.notifyDataSetChanged()
            }
        }
    }


    companion object {

        private const val TAG = "SpeedtestFragment"
        /**
         * Request code for the combined permission request, matched in onRequestPermissionsResult.
         */
        private const val ANDROID_LOCATION_SERVICE_PERMISSION_REQUEST = 1

        @JvmStatic
        fun newInstance(pPage: Int): SpeedTestFragment {
            val args = Bundle()
            args.putInt("object", pPage)
            val fragment =
                SpeedTestFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Async task for saving results to internal database
         */
        @JvmStatic
        fun saveResultsAsync(fragment: SpeedTestFragment) {
            // Skipped when the fragment is inactive. Otherwise the current result is saved on
            // AsyncTask's thread pool with a callback holder wrapping the fragment.
            if (DisplayUtils.isFragmentActive(fragment)) {
                val dao = SpeedTestDatabase.getInstance(fragment.context).choiceRecordDao()
                val asyncTask = SpeedTestTask(fragment.testResult, CallbackHolder(fragment), dao)
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

        /**
         * Reacts to a new phase of the speed test, matched by the ordinal of the state
         */
        @JvmStatic
        fun onTestStateChanged(fragment: SpeedTestFragment, testResult: SpeedTestResult?, state: TestState) {
            // Result and state are stored before branching, so statePoller and the update methods
            // read the newest values.
            fragment.testResult = testResult
            fragment.testState = state
            // Branches by ordinal: 2, 5 and 7 fade a meteor on error; 3 ends ping and starts the
            // download display; 4 and 6 refresh ping and download; 7 without error starts the
            // upload display; 9 shows the results. Ordinal 8 and the others only store state, and
            // statePoller refreshes upload during 8.
            when (state.ordinal) {
                2 -> if (state.errorHasOccurred()) {
                    fragment.fadeView(fragment.pingMeteor!!, 0f)
                }
                3 -> {
                    fragment.updatePingResult()
                    if (state.errorHasOccurred()) {
                        fragment.fadeView(fragment.downloadMeteor!!, 0f)
                    }
                    // The download transition runs only without an error and while active. It
                    // swaps meteors, moves the ping circle aside and restarts the progress bar as
                    // a timed animation over the result's download duration.
                    if (!state.errorHasOccurred() && DisplayUtils.isFragmentActive(fragment)) {
                        fragment.pingMeteor!!.stopFlying()
                        fragment.downloadMeteor!!.startFlying()
                        if (fragment.progressAnimator != null && fragment.progressAnimator!!.isRunning) {
                            fragment.progressAnimator!!.cancel()
                        }
                        fragment.handler!!.post { fragment.animateLabelsToCenter() }
                        fragment.setTitle(fragment.getString(R.string.testing_download))
                        fragment.fadeView(fragment.pingMeteor!!, 0f)
                        fragment.animateAlpha(fragment.downloadMeteor!!, 1f, 300, 0)

                        fragment.downloadMeteor!!.animate().translationY(-50f).setDuration(900).setInterpolator(DecelerateInterpolator())
                                .start()
                        fragment.animateAlpha(fragment.downloadCircle!!, 1f, 300, 0)
                        fragment.animateAlpha(fragment.downloadLabel!!, 1f, 300, 0)
                        fragment.progressBar!!.isIndeterminate = false
                        fragment.progressBar!!.progress = 0
                        fragment.progressBar!!.setColor(fragment.baseColor)
                        fragment.startProgressAnimation(fragment.testResult!!.downloadTestDuration)
                    }
                }
                4 -> fragment.updatePingResult()
                5 -> if (state.errorHasOccurred()) {
                    fragment.fadeView(fragment.downloadMeteor!!, 0f)
                }
                6 -> {
                    fragment.updateDownloadResult()
                    if (state.errorHasOccurred()) {
                        // An error at this ordinal shows R.string.upload_failed as a short toast
                        // and hides the upload meteor.
                        Toast.makeText(fragment.context, R.string.upload_failed, Toast.LENGTH_SHORT).show()
                        fragment.fadeView(fragment.uploadMeteor!!, 0f)
                    }
                }
                7 -> {
                    if (state.errorHasOccurred()) {
                        fragment.fadeView(fragment.uploadMeteor!!, 0f)
                    } else if (!DisplayUtils.isFragmentActive(fragment)) {
                        return
                    } else {

                        // Swaps meteors, moves the download circle aside and restarts progress
                        // over the upload duration.
                        fragment.downloadMeteor!!.stopFlying()
                        fragment.uploadMeteor!!.startFlying()
                        fragment.setTitle(fragment.getString(R.string.testing_upload))
                        fragment.fadeView(fragment.downloadMeteor!!, 0f)
                        fragment.animateAlpha(fragment.uploadMeteor!!, 1f, 300, 0)

                        fragment.uploadMeteor!!.animate().translationY(0f).setDuration(900).setInterpolator(DecelerateInterpolator())
                                .start()
                        fragment.moveDownloadCircleLeft()
                        fragment.animateAlpha(fragment.uploadCircle!!, 1f, 300, 0)
                        fragment.animateAlpha(fragment.uploadLabel!!, 1f, 300, 0)
                        if (fragment.progressAnimator != null && fragment.progressAnimator!!.isRunning) {
                            fragment.progressAnimator!!.cancel()
                        }
                        fragment.progressBar!!.setColor(fragment.baseColor)
                        fragment.progressBar!!.isIndeterminate = false
                        fragment.progressBar!!.progress = 0
                        fragment.startProgressAnimation(fragment.testResult!!.uploadTestDuration)
                    }
                }
                9 -> {
                    fragment.updateUploadResult()
                    // The upload value is refreshed first; the rest needs an active fragment.
                    if (!DisplayUtils.isFragmentActive(fragment)) {
                        return
                    }
                    fragment.setTitle(fragment.getString(R.string.speed_test_results))
                    fragment.fadeView(fragment.uploadMeteor!!, 0f)
                    fragment.progressBar!!.alpha = 0f
                    fragment.startAgainButton!!.isEnabled = true
                    fragment.startAgainButton!!.isClickable = true
                    // Ends polling and the progress animation, so neither changes the final
                    // results.
                    fragment.handler!!.removeCallbacks(fragment.statePoller)
                    if (fragment.progressAnimator != null && fragment.progressAnimator!!.isRunning) {
                        fragment.progressAnimator!!.end()
                    }
                    fragment.pingMeteor!!.stopFlying()
                    fragment.downloadMeteor!!.stopFlying()
                    fragment.uploadMeteor!!.stopFlying()
                    fragment.progressBar!!.setVisibility(View.GONE)
                    // The circles rise to their result row with 0, 200 and 400 ms delays, ping
                    // first, then upload, then download.
                    fragment.moveCircleToResults(fragment.pingCircle!!, 0)
                    fragment.moveCircleToResults(fragment.uploadCircle!!, 200)
                    fragment.moveCircleToResults(fragment.downloadCircle!!, 400)
                    fragment.resultHeader!!.animate().alpha(1f).setDuration(600).setStartDelay(300).start()
                    // The header jumps to x 0 while transparent, then fades in.
                    fragment.headerLayout!!.x = 0f
                    fragment.headerLayout!!.animate().alpha(1f).setDuration(600).setStartDelay(300).start()
                    // The list was put at x = screenWidth by resetResultsLayout; animating
                    // translationX to 0 slides it back to its layout position while it fades in.
                    fragment.appsList!!.animate().alpha(1f).setInterpolator(DecelerateInterpolator()).translationX(0f).setDuration(750).setStartDelay(700).start()

                    fragment.animateAlpha(fragment.pingLabel!!, 0f, 50, 0)
                    fragment.animateAlpha(fragment.downloadLabel!!, 0f, 50, 0)
                    fragment.animateAlpha(fragment.uploadLabel!!, 0f, 50, 0)
                    // Navigation, the dialog controller and the screen timeout return to normal
                    // once results are displayed.
                    fragment.setNavigationEnabled(true)
                    if (fragment.dialogController != null) {
                        if (fragment.dialogController!!.isEnabled) {
                            fragment.dialogController!!.show()
                        } else {
                            fragment.dialogController!!.slideOutAndHide()
                        }
                    }
                    fragment.setKeepScreenOn(false)
                }
                else -> {}
            }
        }

        @JvmStatic
        fun setNavigationEnabledFor(fragment: SpeedTestFragment, enabled: Boolean) {
            fragment.setNavigationEnabled(enabled)
        }

        @JvmStatic
        fun showStartScreenFor(fragment: SpeedTestFragment) {
            fragment.showStartScreen()
        }

        @JvmStatic
        fun showErrorSnackbar(fragment: SpeedTestFragment) {
            Snackbar.make(fragment.requireView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show()

        }
    }
}
