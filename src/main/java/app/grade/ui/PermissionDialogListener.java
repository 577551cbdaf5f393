/*
 * Builds or reuses the fragment's MonsterDialog and shows it beside the start button, with text
 * about background location access, when a cancel callback arrives. monsterDialog is shared
 * fragment state, created on first use and kept for later calls. The title and message pass
 * through the start button's tag as a DialogContent, which the show steps read back. If the host
 * is not attached, there is no anchor or triangle view, or the tag is not a DialogContent, the
 * method returns without showing anything.
 */
package app.grade.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.callback.CancelListener;
import app.monster.view.DialogContent;
import app.monster.view.DialogLayoutListener;
import app.monster.view.MonsterDialog;
import app.monster.view.UrlOpenListener;
import app.preferences.AppPreferences;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class PermissionDialogListener implements CancelListener {
    public final SpeedTestFragment owner;
    public PermissionDialogListener(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    @Override
    public void onCancel() {
        // Created lazily so that repeated cancels reuse one dialog instead of building new ones.
        if( this.owner.monsterDialog == null) {
            this.owner.monsterDialog =
                    new MonsterDialog(this.owner.dialogController
                               );
        }
        this.owner.monsterDialog.setPrimaryButton(this.owner.getString(R.string.got_it),
                new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                // Background location is requested only on API 29 and above; request code 2
                // identifies this request in the fragment's permission result callback.
                if (owner.deviceInfo.sdkVersion >= 29) {
                    SpeedTestFragment fragment = owner;
                    String[] strArr = {"android.permission.ACCESS_BACKGROUND_LOCATION"};
                    fragment.requestPermissions(strArr, 2);
                }

            }
        });
        String title = this.owner.getString(
                R.string.background_permission_dialog_title);
        String message = this.owner.getString(
                R.string.background_permission_dialog_message);

        // The content is stored on the anchor's tag because the steps below read it back from
        // there.
        this.owner.startButton.setTag(new DialogContent(title,message));
        MonsterDialog dialog = this.owner.monsterDialog;
        View anchorView = this.owner.startButton;
        if (!dialog.host.isAttached || anchorView == null) {return;}
        AppPreferences.getInstance().load();
        if (dialog.bottomTriangleView == null) { return; }

        dialog.clearExtensionViews();
        Object dialogContent = anchorView.getTag();

        // instanceof is false for null, so this single test rejects both a missing tag and a tag
        // of the wrong type.
        if (dialogContent == null || !(dialogContent instanceof DialogContent)) { return; }
        dialog.bottomTriangleView.setVisibility(View.VISIBLE);
        dialog.highlightedView = anchorView;
        DialogContent content = (DialogContent) dialogContent;
        dialog.title = content.title;
        dialog.message = content.message;
        Context context = anchorView.getContext();
        dialog.context = context;



        // Skips everything if the dialog is already showing, so a repeated cancel does not add the
        // same views to the layout twice.
        if (!dialog.isShowing() && context != null) {
            // An empty message hides the message view instead of leaving a blank gap.
            dialog.messageView
                    .setVisibility(dialog.message.isEmpty() ? View.GONE : View.VISIBLE);
            dialog.state = 0;

            dialog.host.show();
            dialog.removeViews();
            dialog.titleView.setText(dialog.title);
            dialog.messageView.setText(DisplayUtils.fromHtml(dialog.message));
            dialog.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            UrlOpenListener linkListener = new UrlOpenListener(dialog, context);
            TextView view = dialog.messageView;
            // Replaces the text just set with a copy whose URL spans go to UrlOpenListener. The
            // LinkMovementMethod set above is what lets those spans receive taps.
            view.setText( DisplayUtils
                    .replaceUrlSpans(DisplayUtils.fromHtml(dialog.message)
                            , linkListener));
            // Children added later are drawn above earlier ones, so the overlay sits lowest and
            // monsterLayout on top.
            dialog.host.parentLayout.addView(dialog.overlay);
            dialog.host.parentLayout.addView(dialog.dialogLayout);
            dialog.host.parentLayout.addView(dialog.host.monsterLayout);
            ViewTreeObserver viewTreeObserver
                    = dialog.host.parentLayout.getViewTreeObserver();
            // Registered after the views are added, so the listener sees the layout pass that
            // measures them.
            viewTreeObserver.addOnGlobalLayoutListener(new DialogLayoutListener(dialog));

        }

    }
}
