/*
 * Watches connectivity and reports online or offline to a NetworkHandler. start() registers by SDK
 * level: on M and later, a callback on internet networks over cellular, Wi-Fi or VPN, plus a
 * default-network callback from N onward; below M, a CONNECTIVITY_ACTION broadcast receiver.
 * stop() unregisters whichever of these exist. Each event recomputes the state through isOnline
 * and forwards it. The class is also a BroadcastReceiver whose own onReceive does the same when
 * something registers it directly.
 */
package com.ralvimex.drive.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

public class NetworkManager extends BroadcastReceiver {

	private static final String TAG = NetworkManager.class.getSimpleName();

	private Context context;
	/**
	 * Static, so the last computed state is shared by all instances, and isOnline returns it
	 * unchanged when its check throws.
	 */
	private static boolean isConnected = false;
	private NetworkHandler handler;
	private ConnectivityManager.NetworkCallback defaultNetworkCallback;
	private ConnectivityManager.NetworkCallback networkCallback;
	private BroadcastReceiver intentReceiver;

	/**
	 * Only stores the context and handler; no updates arrive until start() is called.
	 */
	public NetworkManager(Context context, NetworkHandler handler) {
		try {
			this.context = context;
			this.handler = handler;
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On M and later, online means the active network has Wi-Fi, cellular, Ethernet, VPN or Wi-Fi
	 * Aware transport; below M it uses the active NetworkInfo's isConnected. Any exception is
	 * caught, and the last assigned value is returned.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(cm == null){
					isConnected = false;
				} else {
					NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
					if(nc == null) {

						isConnected = false;
					}
					// For example, a network offering only a transport outside these five, such as
					// Bluetooth, is reported as offline.
					if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) isConnected = true;
					else isConnected = false;
				}
			} else {
				if(cm == null) isConnected = false;
				if(cm.getActiveNetworkInfo()==null){
					isConnected = false;
				}
				isConnected = cm.getActiveNetworkInfo().isConnected();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return isConnected;

	}

	public void start() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			int SDK_INT = Build.VERSION.SDK_INT;
			if(SDK_INT >= Build.VERSION_CODES.M) {
				// Register network callback based on SDK
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				// The three transport types are alternatives, so a network with internet
				// capability over any one of them matches the request.
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

				builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);

				if(SDK_INT >= android.os.Build.VERSION_CODES.N){
					// The default callback reports only onAvailable; losing a network is reported
					// through networkCallback's onLost.
					defaultNetworkCallback = new ConnectivityManager.NetworkCallback(){
						@Override
						public void onAvailable(Network network) {
							boolean isOnline = isOnline();
							Log.i(TAG, "network " + (isOnline ? "on" : "off"));
							handler.onNetworkUpdate(isOnline);
						}
					};
					cm.registerDefaultNetworkCallback(defaultNetworkCallback);
				}

				networkCallback = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						// State is recomputed from the active network rather than the Network
						// argument, so a report reflects the current default connection, not
						// necessarily the network that changed.
						boolean isOnline = isOnline();
						Log.i(TAG, "network " + (isOnline ? "on" : "off"));
						handler.onNetworkUpdate(isOnline);
					}

					@Override
					public void onLost(Network network) {
						super.onLost(network);
						boolean isOnline = isOnline();
						Log.i(TAG, "network " + (isOnline ? "on" : "off"));
						handler.onNetworkUpdate(isOnline);
					}
				};
				cm.registerNetworkCallback(builder.build(), networkCallback);

			} else {
				// Register broadcast receiver

				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				// The receiver calls the outer isOnline through NetworkManager.this, because the
				// receiver is an anonymous inner class.
				intentReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
							if ( handler != null)
							{ 	boolean isOnline = NetworkManager.this.isOnline();
								Log.i(TAG,"network " + (isOnline ? "on" : "off"));
								handler.onNetworkUpdate(isOnline);
								checkConnection();

							}
						}
					}
				};
				context.registerReceiver(intentReceiver, intentFilter);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each field is cleared before its unregister call, so a second stop() skips it. All three
	 * calls share one try, so an exception from one skips those after it.
	 */
	public void stop() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (defaultNetworkCallback != null) {
				ConnectivityManager.NetworkCallback cb = defaultNetworkCallback;
				defaultNetworkCallback = null;
				cm.unregisterNetworkCallback(cb);
			}
			if (networkCallback != null) {
				ConnectivityManager.NetworkCallback cb = networkCallback;
				networkCallback = null;
				cm.unregisterNetworkCallback(cb);
			}
			if (intentReceiver != null) {
				BroadcastReceiver r = intentReceiver;
				intentReceiver = null;
				context.unregisterReceiver(r);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called with the recomputed state on every event; on N and later, both callbacks can call it,
	 * so the same value may arrive more than once.
	 */
	public interface NetworkHandler {
		void onNetworkUpdate(boolean isOnline);
	}

	/**
	 * Used when this object itself is registered as a receiver; it behaves like the inner receiver
	 * that start() creates below M.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if ( handler != null)
				{ 	boolean isOnline = NetworkManager.this.isOnline();
					Log.i(TAG,"network " + (isOnline ? "on" : "off"));
					handler.onNetworkUpdate(isOnline);
					checkConnection();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void checkConnection(){
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm.getActiveNetworkInfo()!=null){
				boolean isConnected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
