package app.consent;

public class DelayedConsentUpdate implements Runnable {

    public final ConsentPrefs agreementPrefs;
    public final boolean refresh;

    /**
     * Updates the active SDK using the current agreement settings.
     * @param refresh if true, the agreement is reported to the app first.
     */
    public DelayedConsentUpdate(ConsentPrefs agreementPrefs, boolean refresh) {
        this.agreementPrefs = agreementPrefs;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // When refresh is set, the agreement is reported before the SDK choice is made, so that
        // choice sees the updated state.
        if(refresh)
            agreementPrefs.app.onUserAgreedToCollectData();
        // The switch is requested only when consent is accepted and no permission was selected;
        // otherwise false is passed.
        agreementPrefs.app.getActiveSdk().setEnabled(
                agreementPrefs.app.getPreferencesManager().getConsentAccepted()
                &&
                agreementPrefs.app.getPreferencesManager().getNoPermissionSelected(agreementPrefs.app.getContext())
        );
    }
}
