/*
 * Provides a shared base for activities that, on create, builds preferences and a helper, applies
 * a stored language override and registers a GPS listener. The listener's provider on/off
 * callbacks write a status frame through a GPRSService and set GpsdataElements.gps_valid. Between
 * onStart and onStop it registers receivers for shutdown and connectivity broadcasts. Connectivity
 * results, from that receiver or from the MyApplication listener set in onResume, go to showSnack,
 * which shows or clears an indefinite offline snackbar. Subclasses supply saveScreenPosition,
 * called during onCreate, and messageReceived, to which OnMessageReceived forwards.
 */
package com.ralvimex.drive.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.tracking.RbTracker;
import com.ralvimex.drive.appcontroller.MyApplication;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.MessageReceived;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.receivers.ConnectivityReceiver;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.services.TrackingService;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Util;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity
		implements MessageReceived, ConnectivityReceiver.ConnectivityReceiverListener {

	/**
	 * Both receivers are registered in onStart and unregistered in onStop, so they only receive
	 * broadcasts between those two calls.
	 */
	private ShutDownReceiver shutDownReceiver = new ShutDownReceiver();
	private ConnectionChange connectionChange = new ConnectionChange();
	protected SharedPreference preference;
	protected Helper helper;
	/**
	 * Holds only the latest dialog: each showProgressDialog call replaces it, and
	 * hideProgressDialog dismisses just that one.
	 */
	private ProgressDialog pdialog;
	/**
	 * Non-null only while an offline message is tracked; showSnack clears it back to null when the
	 * connection returns.
	 */
	private Snackbar snackbar;

	/**
	 * Static, so every activity instance, the ConnectionChange receiver and isConnected(Context)
	 * share it; when a check throws, the value from the previous check stays.
	 */
	private static boolean isConnected;
	private LocationManager locationManager;
	/**
	 * Registered for GPS updates in onCreate and removed in onDestroy.
	 */
	private final InternalLocationListener LocationListener = new InternalLocationListener();

	/**
	 * Used by the location listener to write GPS provider status frames.
	 */
	private GPRSService gsmService = new GPRSService();
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which subclasses call after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any exception here is printed and the remaining setup steps after the failing one are
		// skipped.
		try {
			preference = new SharedPreference(this);
			helper = new Helper(this);
			// Runs after preference is built, so subclasses receive a ready instance.
			saveScreenPosition(preference);

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only a false status is acted on, with a toast; the location callback ignores its
			// result.
			Util.INSTANCE.getCurrentLocation(this, location -> null, status -> {
				if (!status) {
					showToast("Unable to fetch current location");
				}
				return null;
			});

			// The language is applied first; in the request that follows, 60000 and 10 are the
			// minimum interval in milliseconds (one minute) and minimum distance in metres between
			// GPS updates.
			setConfiguration();
			// GPS on/off reaches LocationListener until onDestroy removes it
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, LocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the button and the cross image call onTryAgain before dismissing, so either control
	 * counts as a retry; tapping outside only cancels the sheet without calling the listener.
	 */
	protected void showFakeLocationDialog(FakeLocationListener listener) {
		BottomSheetDialog dialog = new BottomSheetDialog(this);

		View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.fake_location_dialog, null, false);
		dialog.setContentView(dialogView);
		// Transparent window background lets the inflated layout's own shape show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button tryAgain = dialogView.findViewById(R.id.button2);
		ImageView cross = dialogView.findViewById(R.id.imageView8);

		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onTryAgain();
				dialog.dismiss();
			}
		});

		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTryAgain();
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	/**
	 * Callers implement this to react when the user closes the sheet with either control.
	 */
	interface FakeLocationListener {
		void onTryAgain();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerBroadcastListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		deregisterbootlistener();
	}

	/**
	 * Called once from onCreate with the preference instance just created.
	 */
	abstract protected void saveScreenPosition(SharedPreference preference);

	/**
	 * Reads LANG from default shared preferences; empty means no override. Example: LANG "es"
	 * while the current locale is "en" sets the default locale and updates the resources; if the
	 * language already matches, nothing changes.
	 */
	protected void setConfiguration() {
		try {
			Configuration config = getResources().getConfiguration();
			String lang = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).getString("LANG", "");
			if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				config.locale = locale;
				getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Non-cancelable, so the user cannot dismiss it with back; only hideProgressDialog closes it.
	 */
	protected void showProgressDialog() {
		pdialog = new ProgressDialog(this);
		pdialog.setMessage("Please Wait");
		pdialog.setCancelable(false);
		pdialog.show();
	}

	protected void showProgressDialog(String message) {
		pdialog = new ProgressDialog(this);
		pdialog.setMessage(message);
		pdialog.setCancelable(false);
		pdialog.show();
	}

	/**
	 * The null check covers activities that never showed a dialog.
	 */
	protected void hideProgressDialog() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}

	/**
	 * Pairs with the requestLocationUpdates call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(LocationListener);
	}

	/**
	 * Each resume points MyApplication's connectivity listener and GPRSService's listener at this
	 * activity, so the foreground activity receives their callbacks. With a non-empty
	 * firebase_trip_id, location pushing starts through RbTracker and a running TrackingService is
	 * stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MyApplication.getInstance().setConnectivityListener(this);
			GPRSService.setListener(this);
			if (!preference.getString("firebase_trip_id", "").isEmpty()) {
				RbTracker rbTracker = RbTracker.INSTANCE;
				rbTracker.initRBTracker(this);
				rbTracker.startLocationPush(this, preference.getString("firebase_trip_id", ""));
				if (helper.isMyServiceRunning(TrackingService.class)) {
					Intent intent = new Intent(this, TrackingService.class);
					stopService(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the focused view's window token; with no focused view nothing is hidden.
	 */
	protected void hideKeypad() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

	}

	/**
	 * A positive button with the localized OK text is always added; the negative button only when
	 * its listener is non-null.
	 */
	@SuppressLint("NewApi")
	public void showAlertDialog(String title, String message, boolean dialogCancelable, boolean autoclose,
			final DialogInterface.OnClickListener positiveClickListener,
			final DialogInterface.OnClickListener negativeClickListener) {
		try {

			AlertDialog.Builder builder = null;
			// API 21 and above use the Material alert theme; older versions use the default
			// builder theme.
			if (Build.VERSION.SDK_INT >= 21) {
				builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(this);
			}

			builder.setTitle(title).setMessage(message).setCancelable(dialogCancelable).setPositiveButton(
					getLocaleString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							positiveClickListener.onClick(dialog, which);
						}
					});

			if (negativeClickListener != null) {
				builder.setNegativeButton(getLocaleString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								negativeClickListener.onClick(dialog, which);
							}
						});
			}

			final AlertDialog closedialog = builder.create();
			// With autoclose the dialog dismisses itself after 5000 ms (5 s) if still showing; the
			// dismiss listener removes the pending runnable, so an earlier dismissal cancels the
			// timer.
			if (autoclose) {
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (closedialog.isShowing()) {
							closedialog.dismiss();
						}
					}
				};

				closedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						handler.removeCallbacks(runnable);
					}
				});

				handler.postDelayed(runnable, 5000);
			}
			closedialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerBroadcastListener() {
		try {
			IntentFilter filter1 = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
			registerReceiver(shutDownReceiver, filter1);
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(connectionChange, filter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deregisterbootlistener() {
		try {
			unregisterReceiver(shutDownReceiver);
			unregisterReceiver(connectionChange);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a string resource in the LANG locale, falling back to the current configuration
	 * locale when LANG is empty, and returns null if anything throws.
	 */
	protected String getLocaleString(int resId) {
		String desiredString = null;
		try {

			String lang = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).getString("LANG", "");
			Locale locale = null;

			locale = "".equals(lang) ? getResources().getConfiguration().locale : new Locale(lang);

			// API 17 and above read through a context built from a copied configuration, leaving
			// the activity's resources unchanged; older versions change the shared configuration
			// in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Configuration conf = new Configuration(getResources().getConfiguration());
				conf.setLocale(locale);
				desiredString = createConfigurationContext(conf).getText(resId).toString();
			} else {
				final Resources resources = getResources();
				final Configuration conf = resources.getConfiguration();
				conf.locale = locale;
				resources.updateConfiguration(conf, null);
				desiredString = resources.getString(resId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desiredString;
	}

	/**
	 * Compares the class name against every running service reported by the system; returns false
	 * when none matches or the query throws.
	 */
	protected boolean isMyServiceRunning(Class<?> serviceClass) {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void OnMessageReceived(String message) {
		messageReceived(message);

	}

	/**
	 * Called through the listener set on MyApplication in onResume.
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		showSnack(isConnected);
	}

	/**
	 * On the shutdown broadcast, writes a shutdown alert frame built by Helper through a new
	 * GPRSService.
	 */
	public class ShutDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				new GPRSService().write(new Helper(context).frameShutDownAlert(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recomputes connectivity on each change broadcast, stores it in the static flag and passes it
	 * to showSnack; if the check throws, the previous flag value is shown instead.
	 */
	public class ConnectionChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				try {
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// API 23 and above count as connected when the active network has a Wi-Fi,
					// cellular, ethernet, VPN or Wi-Fi Aware transport; older versions use the
					// active NetworkInfo's isConnected.
					if (Build.VERSION.SDK_INT >= 23) {

						if (cm == null) {
							isConnected = false;
						} else {

							NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());

							if (nc == null) {
								isConnected = false;
							}

							if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
									|| nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
									|| nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
									|| nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
									|| nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
								isConnected = true;
							} else {
								isConnected = false;
							}
						}

					} else {

						if (cm == null) {
							isConnected = false;
						}

						if (cm.getActiveNetworkInfo() == null) {
							isConnected = false;
						}

						isConnected = cm.getActiveNetworkInfo().isConnected();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				showSnack(isConnected);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the same transport check as ConnectionChange and returns the shared flag, which still
	 * holds the last stored value (false if never set) when the check throws.
	 */
	protected static boolean isConnected(Context context) {
		try {

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= 23) {

				if (cm == null) {
					isConnected = false;
				} else {

					NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());

					if (nc == null) {
						isConnected = false;
					}

					if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
							|| nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
						isConnected = true;
					} else {
						isConnected = false;
					}
				}

			} else {

				if (cm == null) {
					isConnected = false;
				}

				if (cm.getActiveNetworkInfo() == null) {
					isConnected = false;
				}

				isConnected = cm.getActiveNetworkInfo().isConnected();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	protected abstract void messageReceived(String message);

	/**
	 * Connected clears any tracked snackbar; disconnected builds a new indefinite one and
	 * overwrites the field.
	 */
	@SuppressLint("InlinedApi")
	private void showSnack(boolean isConnected) {
		try {
			if (isConnected) {
				if (snackbar != null) {
					if (snackbar.isShown()) {
						snackbar.dismiss();
					}
					snackbar = null;
				}
			} else {
				snackbar = Snackbar.make(getWindow().getDecorView().getRootView(),
				                         "Device Not connected to internet...!", Snackbar.LENGTH_INDEFINITE);

				View sbView = snackbar.getView();

				// In portrait, the snackbar sits at the bottom with a 50-pixel margin; layout
				// params that are not CoordinatorLayout ones are cast to FrameLayout ones.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams sbparams = snackbar.getView().getLayoutParams();
					if (sbparams instanceof CoordinatorLayout.LayoutParams) {
						((CoordinatorLayout.LayoutParams) sbparams).gravity = Gravity.BOTTOM;
						((CoordinatorLayout.LayoutParams) sbparams).bottomMargin = 50;
					} else {
						((FrameLayout.LayoutParams) sbparams).gravity = Gravity.BOTTOM;
						((FrameLayout.LayoutParams) sbparams).bottomMargin = 50;
					}
					sbView.setLayoutParams(sbparams);
				}


				TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
				// Red text at 16 scaled pixels, the default unit of setTextSize(float).
				textView.setTextColor(Color.RED);
				textView.setTextSize(16);
				snackbar.show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Location Services Helper
	private class InternalLocationListener implements LocationListener {

		/**
		 * Location fixes are ignored; only provider enable and disable events are used.
		 */
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {
			try {
				// Matches any provider whose name contains "gps": writes status 0, sets gps_valid
				// to "V" and constructs EnableGps with this activity.
				if (provider.contains("gps")) {
					gsmService.write(
							helper.frameLocListenerStatus("SUNDRIVELOCSTATUS", 0, "1"));
					GpsdataElements.gps_valid = "V";
					new EnableGps(BaseActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			try {
				// Sets gps_valid to "A" before writing status 1, the reverse of the disabled
				// path's order.
				if (provider.contains("gps")) {
					GpsdataElements.gps_valid = "A";
					gsmService.write(
							helper.frameLocListenerStatus("SUNDRIVELOCSTATUS", 1, "1"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

}
