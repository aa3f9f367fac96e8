/*
 * Records timing for one command attempt. onCommandSent clears the previous values and stamps the
 * send time, and the authentication callbacks stamp their own moments. onCommandSuccess sets the
 * success flag, and getLastInfo packs all of this into a Vehicle.CommandInfo. Each attempt should
 * begin with onCommandSent, because that is the only place reset runs.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

public class CommandInfoRecorder {
  public static final String TAG = "CommandInfoManager";
  public long sentTime;
  public boolean success;
  public long authenticatingTime;
  public long authenticatedTime;

  private void reset() {
    LogManager.i(TAG, "reset");
    success = false;
    sentTime = 0l;
    authenticatingTime = 0l;
    authenticatedTime = 0l;
  }

  public void onAuthenticated() {
    authenticatedTime = System.currentTimeMillis();
    LogManager.i(TAG, "authenticated: " + authenticatedTime);
  }

  public void onAuthenticating() {
    authenticatingTime = System.currentTimeMillis();
    LogManager.i(TAG, "authenticating: " + authenticatingTime);
  }

  public void onCommandSent() {
    reset();
    sentTime = System.currentTimeMillis();
    LogManager.i(TAG, "cmdSent()" + sentTime);
  }

  public void onCommandSuccess() {
    LogManager.i(TAG, "cmdSuccess()");
    success = true;
  }

  public Vehicle.CommandInfo getLastInfo() {
    // On success the open time is authenticated minus authenticating, for example 1500 minus 1200
    // gives 300 ms; if neither callback fired, both are 0 and this gives 0. On failure it is -1.
    float openTime = 0l;
    if (success) {
      openTime = authenticatedTime - authenticatingTime;
    } else openTime = -1;
    // The last argument is the moment getLastInfo is called, not when the command finished.
    Vehicle.CommandInfo info = new Vehicle.CommandInfo(success, openTime, sentTime, System
        .currentTimeMillis());
    LogManager.i(TAG, "getLastInfo(): " + info);
    return info;
  }

}
