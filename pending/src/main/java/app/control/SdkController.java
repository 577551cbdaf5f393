package app.control;

/**
 * Common control surface for one SDK, identified by getName().
 */
public interface SdkController {
	void setEnabled(boolean enabled);

	boolean isReady();

	boolean matches(String deprecatedSdkName);

	void refresh();

	void reset();

	void onStart();

	void onStop();

	String getName();
}
