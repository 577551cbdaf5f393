/*
 * Marker interface with no methods; WelcomeNavigator casts its instance to WelcomeActivity.
 */
package app.welcome;

public interface WelcomeCallback {};
