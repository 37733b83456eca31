/*
 * Pushes online and offline changes to a single static listener slot, and offers isConnected() for
 * direct checks.
 */
package com.ralvimex.drive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener (MyApplication.setConnectivityListener) whether the device is
 * online each time connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

  /**
   * A single static slot: setting a new listener replaces the old one, and null makes broadcasts
   * do nothing.
   */
  public static ConnectivityReceiverListener connectivityReceiverListener;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (connectivityReceiverListener != null) {
      connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
    }
  }

  public static boolean isConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager counts as offline instead of throwing.
    NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  public interface ConnectivityReceiverListener {
    void onNetworkConnectionChanged(boolean isConnected);
  }
}
