/*
 * Reads the active connection from ConnectivityManager only when the permission check passes. It
 * reduces the result to a type and subtype pair or to a connected flag.
 */
package app.net.detect;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.device.state.ConnectionChecker;

/**
 * Provides the active network info by delegating to the {@link ConnectivityManager}.
 */
public class NetworkStateProvider {

  public final ConnectionChecker stateChecker;

  public final ConnectivityManager connectivityManager;

  public NetworkStateProvider(ConnectionChecker stateChecker, ConnectivityManager connectivityManager) {
    this.connectivityManager = connectivityManager;
    this.stateChecker = stateChecker;
  }

  @SuppressLint("MissingPermission")
  public NetworkInfo getActiveNetworkInfo() {
    // Without permission or a manager, it returns null instead of calling the system, so every
    // caller must handle null.
    if (this.stateChecker.hasPermission() && this.connectivityManager != null) {
      return this.connectivityManager.getActiveNetworkInfo();
    }
    return null;
  }

  public NetworkTypeInfo getCurrentNetworkType() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    NetworkTypeInfo networkTypeInfo;
    if (networkInfo == null) {
      // No active network is encoded as type -1 and subtype -1. A poll therefore always gets a
      // non-null value, and losing the connection reads as a change.
      networkTypeInfo = new NetworkTypeInfo(-1, -1);
    }
    else {
      networkTypeInfo = new NetworkTypeInfo(networkInfo.getType(), networkInfo.getSubtype());
    }
    return networkTypeInfo;
  }

  public boolean isConnected() {
    // If the permission is missing, the result is false.
    if (!this.stateChecker.hasPermission()) {
      return false;
    }
    NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
