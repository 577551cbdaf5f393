package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.listeners.GdprAcceptListener;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;

/**
 * The data-collection settings. Opened from the agreement (request 123) it only reports the choice
 * back in EXTRAS_GDPR_RESULT; opened from the drawer (request 3000) turning collection on applies it
 * at once (GdprAcceptListener).
 */
public class SettingsDataCollectionActivity extends BaseActivity {

    public static final String EXTRAS_FROM_GDPR_AGREEMENT = "EXTRAS_FROM_GDPR_AGREEMENT";
    public static final String EXTRAS_GDPR_ENABLED = "EXTRAS_GDPR_ENABLED";

    public boolean gdprEnabled;
    public boolean fromGdprAgreement;

    public static Intent createIntent(Activity activity, boolean fromGdprAgreement, boolean gdprEnabled) {
        Intent intent = new Intent(activity, SettingsDataCollectionActivity.class);
        intent.putExtra(EXTRAS_FROM_GDPR_AGREEMENT, fromGdprAgreement);
        intent.putExtra(EXTRAS_GDPR_ENABLED, gdprEnabled);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayUtils.applyColorBlindTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);

        fromGdprAgreement = getIntent().getBooleanExtra(EXTRAS_FROM_GDPR_AGREEMENT, false);
        gdprEnabled = getIntent().getBooleanExtra(EXTRAS_GDPR_ENABLED, false);
        showState();

        findViewById(R.id.btEnableDataCollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View content = getLayoutInflater().inflate(R.layout.dialog_data_collection_confirm, null);
                AlertDialog dialog = new AlertDialog.Builder(SettingsDataCollectionActivity.this)
                        .setTitle(R.string.data_collection_title)
                        .setView(content)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                content.findViewById(R.id.btGdprAccept).setOnClickListener(new GdprAcceptListener(SettingsDataCollectionActivity.this, dialog));
                dialog.setOnDismissListener(d -> showState());
                dialog.show();
            }
        });
    }

    public void showState() {
        ((TextView) findViewById(R.id.tvDataCollectionState))
                .setText(gdprEnabled ? R.string.data_collection_on : R.string.data_collection_off);
    }
}
