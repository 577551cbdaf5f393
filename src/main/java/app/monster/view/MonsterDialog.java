/*
 * Builds and shows a tip dialog over the host's parent layout: a full-screen overlay, the inflated
 * dialog card and the host's monster layout, optionally pointing at a highlighted view or carrying
 * extension views. Each show method sets the title and message and calls showDialog. showDialog
 * re-adds the views in z-order and registers a DialogLayoutListener to place them after layout. A
 * button click, unless ignoreNextClick is set, hides the dialog, detaches its views and hands the
 * monster back to the host. State, title, message and the view fields are read directly by the
 * listener classes.
 */
package app.monster.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.animation.MoveAnimator;
import app.preferences.AppPreferences;
import app.util2.AppContext;
import app.util3.DisplayUtils;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class MonsterDialog {

    /**
     * Semi-transparent scrim used both as the flat overlay colour and as the outer colour of the
     * spotlight gradient.
     */
    public static final int scrimColor = Color.parseColor("#BF56688A");
    public Context context;
    public LinearLayout extensionContainer;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public View bottomTriangleView;
    public Button primaryButton;
    public Button secondaryButton;
    public RelativeLayout dialogLayout;
    public RelativeLayout overlay;
    public View anchorView;
    public View highlightedView;
    public String title = "";
    public String message = "";
    // 0 = showing, 4 = hidden
    public int state = 4;
    public ArrayList<View> extensionViews = new ArrayList<>();
    public MonsterView host;
    public MoveAnimator animator;
    /**
     * When true, the next button click still runs the caller's listener but leaves the dialog
     * open; the flag resets on that click.
     */
    public boolean ignoreNextClick = false;
    /** Set once the user gave five stars in the rating dialog shown here. */
    public boolean rated = false;

    /**
     * Returns early, leaving the views and animator null, when the host is detached or has no
     * parent layout; the show methods guard on isAttached.
     */
    public MonsterDialog(MonsterView host) {
        this.host = host;
        if(!host.isAttached)
            return;

        if(host.parentLayout == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(Application.getAppContext());
        dialogLayout = (RelativeLayout) inflater.inflate(R.layout.monster_dialog_simple, null);
        iconView = dialogLayout.findViewById(R.id.ivMonster);
        titleView = dialogLayout.findViewById(R.id.tvTitle);
        messageView = dialogLayout.findViewById(R.id.tvMessage);
        bottomTriangleView = dialogLayout.findViewById(R.id.bottomTriangle);
        bottomTriangleView.setVisibility(View.GONE);
        primaryButton = dialogLayout.findViewById(R.id.btPrimary);
        secondaryButton = dialogLayout.findViewById(R.id.btSecondary);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        int padding = DisplayUtils.dpToPx(Application.getAppContext(), 8);
        AppContext.setPaddingCompat(dialogLayout, padding, 0, padding, 0);
        overlay = new RelativeLayout(Application.getAppContext());
        RelativeLayout.LayoutParams o_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(o_lp);
        overlay.setClickable(true);
        overlay.setBackgroundColor(ContextCompat.getColor(Application.getAppContext(), R.color.monster_obfuscate_view_color));
        overlay.setClickable(true);
        // swallow touches so the views below the overlay are not clickable
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        animator = new MoveAnimator(Application.getAppContext());
    }

    /**
     * True when there is nowhere or nothing to show. For example, title "Tip" with an empty
     * message still shows if an extension view was added, and the message view is then hidden.
     */
    public final boolean isEmpty() {
        return host.parentLayout == null
                || host.parentLayout.getContext() == null
                || (title == null || title.isEmpty())
                || (message == null || (message.isEmpty() && extensionViews.isEmpty()));
    }

    public boolean isShowing() {
        return state == 0;
    }

    public final void removeFromParent(View v) {
        if(v == null)
            return;

        ViewGroup parent = (ViewGroup) v.getParent();
        if(parent == null)
            return;

        parent.removeView(v);
    }

    /**
     * Detaches everything the dialog or host may have added, so showDialog and the close handler
     * can re-add views in a chosen order; adding a view that still has a parent throws.
     */
    public final void removeViews() {
        removeFromParent(overlay);
        removeFromParent(dialogLayout);
        removeFromParent(host.monsterLayout);
        removeFromParent(host.deleteButton);
        removeFromParent(host.gradientView);
        removeFromParent(anchorView);
    }

    public final void clearExtensionViews() {
        // If no extension container has been looked up yet, the list is left untouched.
        if(extensionViews == null || extensionContainer == null || extensionViews.isEmpty())
            return;

        for(final View v : extensionViews)
            extensionContainer.removeView(v);

        extensionViews.clear();
    }

    public final void setButton(Button button, String text, final View.OnClickListener onClickListener) {
        // Empty text or a null button leaves the button's visibility and listener as they were.
        if(text == null || text.isEmpty())
            return;

        if(button == null)
            return;

        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener always runs first, even when the click only clears
                // ignoreNextClick.
                if(onClickListener != null)
                    onClickListener.onClick(v);
                if(ignoreNextClick) {
                    ignoreNextClick = false;
                    return;
                }
                if(!host.isAttached)
                    return;

                // Already hidden, so repeated clicks after the first do nothing.
                if(state == 4)
                    return;

                state = 4;
                title = "";
                message = "";
                primaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(null);
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setOnClickListener(null);
                removeViews();
                if(highlightedView != null) {
                    highlightedView = null;
                    bottomTriangleView.setVisibility(View.GONE);
                }

                // Re-added in this order so the monster draws above the gradient and the delete
                // button above both.
                host.parentLayout.addView(host.gradientView);
                host.parentLayout.addView(host.monsterLayout);
                host.parentLayout.addView(host.deleteButton);
                host.returnToPosition();
            }
        });
    }

    public void setPrimaryButton(String text, final View.OnClickListener onClickListener) {
        if(!host.isAttached)
            return;

        // Restores the default background and enables the button before it is shown.
        if(primaryButton != null) {
            primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
            primaryButton.setEnabled(true);
        }
        setButton(primaryButton, text, onClickListener);
        setButton(secondaryButton, "", null);
    }

    public void setSecondaryButton(String text, final View.OnClickListener onClickListener) {
        if(!host.isAttached)
            return;

        setButton(secondaryButton, text, onClickListener);
    }

    public void showForView(View tipView, boolean overrideSettings) {
        if(!host.isAttached)
            return;

        if(tipView == null)
            return;

        // overrideSettings lets a caller show the tip even when the monster is turned off in
        // preferences.
        if(!AppPreferences.getInstance().isMonsterEnabled() && !overrideSettings)
            return;

        if (bottomTriangleView == null)
            return;

        clearExtensionViews();
        final Object tag = tipView.getTag();
        // The instanceof test also rejects null; tip views must carry a DialogContent tag.
        if(tag == null || !(tag instanceof DialogContent))
            return;

        // The triangle shows only in highlight mode; the close handler hides it again.
        bottomTriangleView.setVisibility(View.VISIBLE);

        this.highlightedView = tipView;
        DialogContent content = (DialogContent) tag;
        this.title = content.title;
        this.message = content.message;
        showDialog();
    }

    public void showMessage(String title, String message) {
        if(!host.isAttached)
            return;

        if (!AppPreferences.getInstance().isMonsterEnabled())
            return;

        clearExtensionViews();
        this.title = title;
        this.message = message;
        showDialog();
    }

    public void showWithExtension(final String title, final String message, final View view) {
        // A single view is wrapped in an array, and null entries are skipped, so a null view still
        // shows the dialog without an extension.
        final View[] views = new View[1];
        views[0] = view;
        if(!host.isAttached)
            return;

        if (!AppPreferences.getInstance().isMonsterEnabled())
            return;

        this.title = title;
        this.message = message;
        clearExtensionViews();
        // The container is looked up here, so clearExtensionViews can remove views only after this
        // method has run once.
        extensionContainer = (LinearLayout) dialogLayout.findViewById(R.id.layoutExtension);
        for (int i = 0; i < views.length; i++) {
            if(views[i] != null) {
                extensionViews.add(views[i]);
                extensionContainer.addView(views[i]);
            }
        }
        showDialog();
    }

    public final void showDialog() {
        if(isEmpty())
            return;

        // An empty message hides its view, leaving the title and any extension content.
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        state = 0;
        host.show();
        removeViews();
        titleView.setText(title);
        messageView.setText(message);
        // Added as overlay, then card, then monster, so the monster sits on top and the overlay
        // covers everything beneath.
        host.parentLayout.addView(overlay);
        host.parentLayout.addView(dialogLayout);
        host.parentLayout.addView(host.monsterLayout);
        ViewTreeObserver vto = host.parentLayout.getViewTreeObserver();
        // Placement depends on measured sizes, so it waits for the next layout pass.
        vto.addOnGlobalLayoutListener(new DialogLayoutListener(this));
    }

}
