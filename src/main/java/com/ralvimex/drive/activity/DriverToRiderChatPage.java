/*
 * Shows a chat page in a WebView with JavaScript enabled, loading the chatUrl extra unless it is
 * missing, "null" or "NA" in any case. http and https links stay in the WebView; other schemes are
 * handed to the system through an ACTION_VIEW intent. On create it also stores any Firebase token
 * in preferences and writes a token frame through GPRSService, while the BaseActivity hooks stay
 * empty.
 */
package com.ralvimex.drive.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Utility;

public class DriverToRiderChatPage extends BaseActivity implements View.OnClickListener {

	WebView chatWebView;
	Bundle extras;
	/**
	 * These hide BaseActivity's protected preference and helper, so this class works with its own
	 * instances built in onCreate.
	 */
	private SharedPreference preference;
	private Helper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rac_trip);

		new DatabaseHelper(this);
		preference = new SharedPreference(this);
		helper = new Helper(this);
		chatWebView = (WebView) findViewById(R.id.chat_webview);
		extras = getIntent().getExtras();
		chatWebView.setVisibility(View.VISIBLE);
		chatWebView.getSettings().setJavaScriptEnabled(true);
		try {
			if (extras != null) {
				// A missing extra or the literal "null" or "NA", compared without case, leaves the
				// WebView blank.
				if(extras.getString("chatUrl")!=null && !extras.getString("chatUrl").equalsIgnoreCase("null") && !extras.getString("chatUrl").equalsIgnoreCase("NA")){
					WebViewClientImpl webViewClient = new WebViewClientImpl(this);
					chatWebView.setWebViewClient(webViewClient);
					chatWebView.loadUrl(extras.getString("chatUrl"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String fcmtoken = Utility.getFirebaseToken(this);
			if (fcmtoken != null) {
				preference.putBoolean("ISFCMREGISTERED", true);
				preference.putString("FCMTOKENID", fcmtoken);
				// The token is read back from preferences with an "NA" default just after being
				// stored there.
				new GPRSService().write(helper.frameFCMTokenPacket(preference.getString("FCMTOKENID", "NA")));
				Log.e("FCM Token >>> ", "token registered");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void messageReceived(String message) {

	}

	@Override
	protected void saveScreenPosition(SharedPreference preference) {

	}

	/**
	 * Keeps the activity so links with other schemes can be launched from it.
	 */
	public class WebViewClientImpl extends WebViewClient {
		private Activity activity = null;

		public WebViewClientImpl(Activity activity){
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// Returning false lets the WebView load http and https pages itself.
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
