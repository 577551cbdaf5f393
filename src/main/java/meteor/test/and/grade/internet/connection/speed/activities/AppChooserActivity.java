/*
 * Lets the user pick up to six apps by dragging icons from a four-column grid of candidates into
 * six fixed slots, then stores the picks and finishes with a result code. onCreate fills the fixed
 * slots from the apps returned by getRatedApps, pads the rest with empty slots and posts a task
 * that fills the grid. Each AppSlot's touch listener turns a long press into a drag by showing the
 * shared dragSlot view and feeding it synthetic events, tracks the hovered slot, and on release
 * either drops the app into an empty slot or animates it back. The arrays chosenApps and slots
 * share indexes, and saveAndFinish writes chosenApps to the database. The MonsterView controller
 * gets its listeners in onResume, and onPause removes the tap and ready listeners.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util2.AppContext;

import app.animation.MoveAnimator;
import app.speedtest.database.AppChoiceDao;
import app.callback.RefreshListener;
import app.speedtest2.ChoiceEntry;
import app.speedtest2.ChoiceLoader;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.monster.view.MonsterDialog;
import app.monster.view.MonsterView;
import app.ui.listeners.AppChooserDialogCallback;
import app.ui.listeners.AppChooserDismissAction;
import app.ui.listeners.AppChooserReadyCallback;
import app.ui.listeners.AppChooserShowAction;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import app.ui.listeners.DragTouchListener;
import app.ui.listeners.RefreshAppsTask;
import app.ui.listeners.RequestMoreAppsListener;
import app.ui.listeners.TestAppPerformanceListener;
import app.util3.DisplayUtils;
import app.util3.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppChooserActivity extends BaseActivity implements RefreshListener {
    
    /**
     * Replaced in onCreate; saveAndFinish compares the final selection against it to pick the
     * result code.
     */
    public List<ChoiceLoader> initialChosenApps = new ArrayList<>();
    /**
     * Rebuilt from the slots each time saveAndFinish runs.
     */
    public Set<ChoiceLoader> selectedApps = new HashSet<ChoiceLoader>();
    public List<ChoiceLoader> allApps;
    public Handler handler = new Handler();
    /**
     * Six fixed slots indexed like chosenApps; an entry can stay null when onCreate skips an app
     * with an out-of-range savedPosition, hence the null checks wherever it is looped over.
     */
    public AppSlot[] slots;
    public MonsterView chooserController;
    /**
     * touchDownTime is set on ACTION_DOWN; touchDuration is the elapsed milliseconds, compared
     * against 250 to tell a tap from a drag.
     */
    public long touchDownTime, touchDuration;
    public Button testPerformanceButton;
    public float currentX, currentY;
    public float touchDownX, touchDownY;
    /**
     * Screen position of the touched slot at ACTION_DOWN, the target when a grid app is animated
     * back.
     */
    public int[] slotLocation;
    public GridLayout gridLayout;
    /**
     * Index is the slot position; null means that slot is empty, and the position is what gets
     * saved.
     */
    public ChoiceLoader[] chosenApps;
    public CustomScrollView scrollView;
    /**
     * Shared floating view that follows the finger during any drag; it carries the dragged app
     * until drop.
     */
    public AppSlot dragSlot;
    /**
     * -1 means no slot; hoverSlotIndex is the drop target, and dropSlotIndex is the fixed slot a
     * drag started from.
     */
    public int hoverSlotIndex = -1, dropSlotIndex = -1;
    /**
     * When true, releasing over an empty slot does not place the app.
     */
    public boolean isLocked = false;
    public boolean isDragging = false;
    public MonsterDialog helper;
    /**
     * Shows the controller's badge when run; onStop removes any pending run from handler.
     */
    public Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            chooserController.showBadge();
        }
    };
    
    /**
     * Static entry point so helper classes can end the activity; the flag becomes saveAndFinish's
     * choice of result code 2.
     */
    public static void finishWithFlag(AppChooserActivity activity, boolean isFromLeaderboard) {

        activity.saveAndFinish(isFromLeaderboard);
    }
    
    /**
     * Adds one grid cell for a candidate app; the grid must already be laid out, since a width of
     * 0 would make the cell 0 wide.
     */
    public static void addChooseableApp(AppChooserActivity activity, ChoiceLoader app) {

        // AppSlot is an inner class, so the static method needs the activity instance to create
        // it.
        AppSlot slot = activity.new AppSlot(app);
        activity.gridLayout.addView(slot.slotView);
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) slot.slotView.getLayoutParams();
        // Four cells per row: a 1080 px wide grid gives 270 px; height adds 15 dp for the name, so
        // at density 3 it is 270 + 45 = 315 px.
        layoutParams.width = activity.gridLayout.getWidth() / 4;
        layoutParams.height = DisplayUtils.dpToPx(activity, 15) + layoutParams.width;
        layoutParams.topMargin = DisplayUtils.dpToPx(activity, 15);
        slot.slotView.setLayoutParams(layoutParams);
        slot.slotView.invalidate();
    }
    
    /**
     * Wraps one slot view, its logo, background and name views, and the app it holds; state
     * decides how its touch listener reacts.
     */
    public class AppSlot {
        public final AppChooserActivity outer = AppChooserActivity.this;
        public int padding = 0;
        public SlotState state = SlotState.EMPTY;
        public ImageView logoView;
        public LayoutInflater inflater;
        public TextView nameView;
        public ChoiceLoader app;
        public LinearLayout slotView;
        public ImageView logoBackgroundView;
        
        /**
         * Binds an existing layout view as an empty slot; app is still null here, so bindApp sets
         * EMPTY.
         */
        public AppSlot(int id) {
            
            slotView = (LinearLayout) findViewById(id);
            bindApp(app);
            attachTouchListener();
        }
        
        /**
         * Fixed slot that already holds a saved app; its name label is hidden.
         */
        public AppSlot(ChoiceLoader app, int id) {

            
            state = SlotState.CHOSEN;
            this.app = app;
            slotView = (LinearLayout) findViewById(id);
            bindApp(app);
            nameView.setVisibility(View.GONE);
            attachTouchListener();
        }
        
        /**
         * Grid cell: inflates a fresh layout with no parent, so the caller must add it to the
         * grid.
         */
        public AppSlot(ChoiceLoader app) {

            
            state = SlotState.CHOOSEABLE;
            this.app = app;
            inflater = LayoutInflater.from(AppChooserActivity.this);
            slotView = (LinearLayout) inflater.inflate(R.layout.activity_app_chooser_single_app, null);
            bindApp(app);
            attachTouchListener();
        }
        
        /**
         * Marks the slot as holding the app without touching its views; pair it with bindApp to
         * update the look.
         */
        public final void setChosenApp(ChoiceLoader app) {

            state = SlotState.CHOSEN;
            this.app = app;
        }
        /**
         * Refreshes views from app; only the null branch changes state, so callers set CHOSEN or
         * CHOOSEABLE themselves.
         */
        public final void bindApp(ChoiceLoader app) {
            nameView = (TextView) slotView.findViewById(R.id.tvName);
            logoView = (ImageView) slotView.findViewById(R.id.ivAppLogo);
            logoBackgroundView = (ImageView) slotView.findViewById(R.id.ivAppLogoBackground);

            if (app == null) {
                
                state = SlotState.EMPTY;
                nameView.setVisibility(View.GONE);
                logoView.setImageResource(0);
                logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);
                // Empty slots show a 5 dp inset bordered circle; filled slots use no padding.
                padding = DisplayUtils.dpToPx(AppChooserActivity.this, 5);

            } else {

                nameView.setText(app.appConfig.name);
                // The icon drawable is looked up by name from the app config.
                logoView.setImageResource(ResourceUtils.getResourceId(app.appConfig.getIconName(), Drawable.class, AppChooserActivity.this));
                logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);
                padding = 0;
            }
            if (app != null && app.hasSavedChoice == false) {

                nameView.setText(app.appConfig.name);
            }
            AppContext.setPaddingCompat(logoBackgroundView, padding, padding, padding, padding);
        }
        
        public final void attachTouchListener() {

            slotView.setOnTouchListener(touchListener);
        }
        
        /**
         * Implements tap versus long-press drag: press records the start, move starts or continues
         * the drag, release drops or returns the app and resets drag state.
         */
        public final View.OnTouchListener touchListener = new View.OnTouchListener () {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                
                // Returning false lets an empty slot pass the touch on unhandled.
                if (state == SlotState.EMPTY) {
                    return false;
                }

                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    
                    if (app == null) {
                        return false;
                    }
                    isDragging = false;
                    touchDownTime = System.currentTimeMillis();
                    touchDuration = 0;
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    // Stored so a cancelled drag of a grid app can fly back here.
                    slotLocation = DisplayUtils.getLocationOnScreen(view);
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Moves are forwarded to the shared drag view, never to this slot's own view.
                    final View dragView = dragSlot.slotView;
                    if (dragView != null) {

                        currentX = event.getRawX();
                        currentY = event.getRawY();
                        touchDuration = System.currentTimeMillis() - touchDownTime;
                        
                        // A drag starts only after the finger has been held more than 250 ms and
                        // is still inside this slot.
                        if (isDragging == false && isPointInView(view, currentX, currentY) == true && touchDuration > 250) {

                            hoverSlotIndex = -1;
                            // Stops the scroll view from scrolling while dragging.
                            scrollView.setEnableScrolling(false);
                            isDragging = true;

                            dragView.setVisibility(View.VISIBLE);
                            
                            // The drag view takes this app's look and identity before it is shown
                            // under the finger.
                            dragSlot.bindApp(app);
                            dragSlot.setChosenApp(app);
                            dragView.getLayoutParams().width = slotView.getWidth();
                            dragView.getLayoutParams().height = slotView.getHeight();
                            
                            // The drag view's own listener gets the finger position shifted back
                            // by half the slot's width and height.
                            MotionEvent initEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, currentX - (slotView.getWidth()/2), currentY - (slotView.getHeight()/2), 0);
                            dragView.dispatchTouchEvent(initEvent);
                            
                            switch (state) {
                            case CHOOSEABLE:
                                
                                slotView.setVisibility(View.INVISIBLE);
                                break;
                                
                            case CHOSEN:

                                // Finds which fixed slot the drag started from, by hit test at the
                                // current point.
                                for (int i = 0; i < slots.length; i++) {
                                    
                                    if (slots[i] != null && isPointInView(slots[i].slotView, currentX, currentY) == true) {
                                        dropSlotIndex = i;
                                        break;
                                    }
                                }
                                
                                // Clears the source slot; bindApp(null) sets EMPTY, so state is
                                // set back to CHOSEN, otherwise the check at the top would drop
                                // the rest of this gesture's events.
                                app = null;
                                bindApp(app);
                                state = SlotState.CHOSEN;
                                chosenApps[dropSlotIndex] = null;

                                break;
                            }
                            
                        } else if (isDragging == true) {
                            
                            // Each later move restyles the drag label and re-sends the shifted
                            // position, again as ACTION_DOWN.
                            dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                            MotionEvent moveEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, currentX - (slotView.getWidth()/2), currentY - (slotView.getHeight()/2), 0);
                            dragView.dispatchTouchEvent(moveEvent);
                            
                            // Tracks the slot under the finger; leaving the hovered slot resets
                            // the index to -1.
                            for (int i = 0; i < slots.length; i++) {
                                
                                if (slots[i] != null && isPointInView(slots[i].slotView, currentX, currentY) == true) {
                                    hoverSlotIndex = i;
                                    
                                } else if (hoverSlotIndex == i) {
                                    hoverSlotIndex = -1;
                                }
                            }
                        }
                    }
                    break;
                    
                case MotionEvent.ACTION_UP:
                    
                    final View dragView1 = dragSlot.slotView;
                    if (dragView1 != null) {

                        currentX = event.getRawX();
                        currentY = event.getRawY();
                        touchDuration = System.currentTimeMillis() - touchDownTime;
                        // A release inside the slot, within 100 px of the press in both axes and
                        // under 250 ms, counts as a tap and changes nothing.
                        if (isPointInView(view, currentX, currentY) == true && Math.abs(currentX - touchDownX) < 100 && Math.abs(currentY - touchDownY) < 100 && touchDuration < 250) {
                            
                            // A short tap on the slot starts no drag
                            
                        } else if (isDragging == true) {
                            
                            // Drops only onto a hovered slot that is empty in chosenApps.
                            if (hoverSlotIndex != -1 && chosenApps[hoverSlotIndex] == null && isLocked == false) {

                                // Placement updates the data array and the target slot's view,
                                // then state via setChosenApp.
                                chosenApps[hoverSlotIndex] = dragSlot.app;
                                slots[hoverSlotIndex].bindApp(chosenApps[hoverSlotIndex]);
                                slots[hoverSlotIndex].setChosenApp(dragSlot.app);
                                
                                dragView1.setVisibility(View.GONE);
                                dragSlot.bindApp(null);

                                switch (state) {
                                case CHOOSEABLE:

                                    // A grid app that was placed leaves the grid.
                                    gridLayout.removeView(slotView);
                                    state = SlotState.CHOSEN;
                                    break;
                                    
                                case CHOSEN:

                                    if (chosenApps[hoverSlotIndex] != app && chosenApps[hoverSlotIndex] == null) {
                                        app = null;
                                    }
                                    break;
                                }
                                dragSlot.setChosenApp(null);
                                
                            } else {
                                
                                // No valid drop: the drag view flies back, and the action object
                                // finishes the move when the animation ends.
                                MoveAnimator animator = new MoveAnimator(AppChooserActivity.this);
                                switch(state) {
                                case CHOSEN:
                                    
                                    // An app dragged out of a fixed slot returns to the grid,
                                    // aimed at the cell after the last child.
                                    int gridChildCount = gridLayout.getChildCount();
                                    if (gridChildCount > 0) {
                                        
                                        final View lastGLChild = gridLayout.getChildAt(gridChildCount - 1);
                                        final int[] lastGLChildLocation = DisplayUtils.getLocationOnScreen(lastGLChild);

                                        ViewGroup.LayoutParams lastGLLeParams = lastGLChild.getLayoutParams();

                                        dragView1.getLayoutParams().width = lastGLLeParams.width;
                                        dragView1.getLayoutParams().height = lastGLLeParams.height;

                                        // With 4 columns and 8 children, 8 % 4 == 0, so the next
                                        // cell starts a new row: x moves back 3 cell widths and y
                                        // down one cell height; with 6 children it moves right one
                                        // width.
                                        boolean isFirstInSecondRow = (gridChildCount % gridLayout.getColumnCount()) == 0;

                                        int translationX = lastGLLeParams.width * ((isFirstInSecondRow) ? -3 : 1);
                                        int translationY = (isFirstInSecondRow ? lastGLLeParams.height : 0) - DisplayUtils.dpToPx(AppChooserActivity.this, 20);

                                        animator.animateMoveFull(dragView1, lastGLChildLocation[0] + translationX, lastGLChildLocation[1] + translationY, 0, 100, new AppChooserDismissAction(AppSlot.this, dragView1), new AccelerateInterpolator());
                                    }
                                    
                                    break;
                                    
                                default:

                                    // A grid app returns to where it was pressed.
                                    animator.animateMoveFull(dragView1, slotLocation[0], slotLocation[1], 0, 100, new AppChooserShowAction(AppSlot.this, dragView1),new AccelerateInterpolator());
                                     break;   
                                }
                            }
                        }
                        
                        // The test button is shown whenever any slot in chosenApps holds an app,
                        // after every release including taps.
                        boolean isChosenAppEmpty = true;
                        if (chosenApps != null) {
                            for (ChoiceLoader app : chosenApps) {
                                if (app != null) {
                                    isChosenAppEmpty = false;
                                    break;
                                }
                            }
                        }
                        if (isChosenAppEmpty == false) {
                            testPerformanceButton.setVisibility(View.VISIBLE);
                        } else {
                            testPerformanceButton.setVisibility(View.GONE);
                        }

                        // Drag state is reset on every release so the next gesture starts clean
                        // and scrolling works again.
                        dragSlot.nameView.setBackgroundResource(0);
                        scrollView.setEnableScrolling(true);
                        
                        isDragging = false;
                        hoverSlotIndex = -1;
                        dropSlotIndex = -1;
                    }
                    break;
                }
                return true;
            }
        };
    }
    
    /**
     * CHOOSEABLE is a grid cell, CHOSEN a filled fixed slot or the drag view, EMPTY a slot that
     * ignores touches.
     */
    public enum SlotState {
        CHOOSEABLE,
        CHOSEN,
        EMPTY
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        
        // Up navigation saves like Back, with result code 1 or canceled.
        saveAndFinish(false);
        return true;
    }
    
    /**
     * Saves the picks and ends the activity; result 2 when the test should open, else canceled
     * when nothing new was picked, else 1.
     */
    public final void saveAndFinish(boolean isOpenTestPerformanceActivity) {

        Intent resultIntent = new Intent();
        selectedApps.clear();
        for (AppSlot slot : slots) {
            if (slot != null && slot.app != null) {
                selectedApps.add(slot.app);
            }
        }
        if (chosenApps != null) {
            AppChoiceDao appChoiceDao = SpeedTestDatabase.getInstance(AppChooserActivity.this).appChoiceDao();
            // Stored choices are rewritten from scratch each time, one row per filled slot with
            // its index as position.
            appChoiceDao.deleteAllAppChoices();
            int len = chosenApps.length;

            for (int i=0; i<len; i++) {
                
                if (chosenApps[i] != null) {
                    appChoiceDao.insertAppChoice(new ChoiceEntry(chosenApps[i].appConfig.name, i));
                }
            }
        }
        if (isOpenTestPerformanceActivity == true) {
            setResult(2, resultIntent);
        } else {
            // containsAll means removals alone count as no change: initial {A, B} and selected {A}
            // gives canceled, while selected {A, C} gives 1.
            if (initialChosenApps.containsAll(selectedApps) == true) {
                setResult(RESULT_CANCELED, resultIntent);
            } else {
                setResult(1, resultIntent);
            }
        }
        finish();
    }
    
    /**
     * Inclusive bounds test in screen coordinates, matching the raw touch coordinates the listener
     * passes in.
     */
    public final boolean isPointInView(View view, float x, float y) {
        
        int[] location = DisplayUtils.getLocationOnScreen(view);
        
        boolean isPointInView = (x >= location[0]) 
                && (x <= location[0] + view.getWidth()) 
                && (y >= location[1]) 
                && (y <= location[1] + view.getHeight());
        return isPointInView;
    }
    
    @Override
    public void onRefresh() {
        
        // Installs the dialog callback; if the controller is already attached it is run at once
        // through onCancel.
        AppChooserDialogCallback dialogCallback = new AppChooserDialogCallback(this);
        chooserController.setupListener = dialogCallback;
        if (chooserController.isAttached) {
            dialogCallback.onCancel();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);
        
        ViewGroup activityLayout = (ViewGroup) findViewById(R.id.activity_app_chooser);
        PerformanceConfigLoader performanceConfigLoader = Application.getConnectivityTracker();
        allApps = performanceConfigLoader.loadResults();
        // Apps from getRatedApps seed the fixed slots and are the baseline for the result code.
        initialChosenApps = performanceConfigLoader.getRatedApps();
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing action bar is logged here instead of ending setup.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContext.logError("AppChooserActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);

        // Built as locals and only stored in the fields once all six positions are set.
        ChoiceLoader[] currentlyChosenApps = new ChoiceLoader[6];
        AppSlot[] slots = new AppSlot[6];
        
        int[] emptyResIds = new int[] {R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4, R.id.appEmpty5, R.id.appEmpty6};
        int slotIndex = 0;
        
        ArrayList<ChoiceLoader> fetchedApps = new ArrayList<>(initialChosenApps);
        // Slots fill in list order, not by savedPosition; an out-of-range position still uses up
        // its slot index, so saved positions [0, 9, 2] leave slot 1 null, and apps beyond the
        // sixth are skipped.
        for (ChoiceLoader app : fetchedApps) {

            if (app == null) {
                continue;
            }

            if (app.savedPosition < 0 || app.savedPosition >= 6 || slotIndex < 0 || slotIndex >= 6) {
                slotIndex++;
                continue;
            }

            currentlyChosenApps[slotIndex] = app;
            slots[slotIndex] = new AppSlot(app, emptyResIds[slotIndex]);
            slotIndex++;
        }
        
        // Remaining positions get empty slots.
        while (slotIndex < 6) {
            slots[slotIndex] = new AppSlot(emptyResIds[slotIndex]);
                        slotIndex++;
        }
        
        this.chosenApps = currentlyChosenApps;
        this.slots = slots;

        scrollView = (CustomScrollView) findViewById(R.id.app_chooser_scrollview);
                
        gridLayout = (GridLayout) findViewById(R.id.glApp_chooser);
        gridLayout.setColumnCount(4);
        // Row count from (apps + 1) / 4 with integer division: 7 apps give 8 / 4 = 2 rows.
        int rowCount = (allApps.size() + 1)/ 4;

        gridLayout.setRowCount(rowCount);
        // Posting defers the grid fill to a later main-thread message instead of running it during
        // onCreate.
        gridLayout.post( new RefreshAppsTask(this));
        
        AppSlot tempViewAnimationSlot = new AppSlot(R.id.tempViewAnimation);
        tempViewAnimationSlot.slotView.setVisibility(View.GONE);

        // The drag view is built empty and hidden; the constructor's slot listener is then
        // replaced by DragTouchListener.
        dragSlot  = new AppSlot(R.id.tempView);
        dragSlot.state = SlotState.CHOSEN;
        dragSlot.slotView.setVisibility(View.GONE);
        dragSlot.slotView.setOnTouchListener(new DragTouchListener(AppChooserActivity.this));

        hoverSlotIndex = -1;

        Button btRequestMoreApps = (Button) findViewById(R.id.btRequestMoreApps);
        btRequestMoreApps.setOnClickListener(new RequestMoreAppsListener(this));

        testPerformanceButton = (Button) findViewById(R.id.testPerformance);
        testPerformanceButton.setOnClickListener(new TestAppPerformanceListener(AppChooserActivity.this));
        chooserController = new MonsterView();
        chooserController.attachToParent(activityLayout);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back saves and finishes like Up, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish(false);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {

        super.onPause();
        if (chooserController != null) {
            
            // Clears the listeners set in onResume while the activity is paused.
            chooserController.tapListener = (RefreshListener) null;
            chooserController.clearReadyListener(null);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        
        // Registers this activity as the controller's tap listener and installs the ready
        // callback, run at once if the controller is already attached.
        chooserController.tapListener = this;
        AppChooserReadyCallback readyCallback = new AppChooserReadyCallback(this);
        chooserController.setupListener = readyCallback;
        if (chooserController.isAttached) {
            readyCallback.onCancel();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        if (handler != null) {
            // Drops any pending badge task and hides a visible badge when the activity stops.
            handler.removeCallbacks(refreshTask);
        }
        if (chooserController != null && chooserController.badgeView != null
                && chooserController.badgeView.getVisibility() == View.VISIBLE) {
            chooserController.hideBadge();
        }
    }
}
