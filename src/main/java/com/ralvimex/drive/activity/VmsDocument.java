/*
 * Shows a vehicle or audit document page in a WebView. The Url extra chooses which one: "1" picks
 * the Driverdocuments template and any other value picks Auditdocuments. The <vehiclenum> and
 * <vendorid> placeholders are filled from driver and device preferences before loading. A progress
 * dialog follows each page load, and back returns to DriverProfile.
 */
package com.ralvimex.drive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.utilities.SharedPreference;

public class VmsDocument extends AppCompatActivity implements View.OnClickListener {
    WebView mywebview;
    String BaseUrl;
    public ImageView img_back;

    SharedPreference preference;

    String url_type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vmsdocument);
        InitViews();
        preference = new SharedPreference(this);
        SharedPreference sharedPreference = new SharedPreference(this);
        setOnclickListener();

        // Shown before loading starts, shown again on every page start and dismissed on every page
        // finish.
        final ProgressDialog pd = ProgressDialog.show(this, "", "Loading Please wait...", true);

        mywebview = (WebView) findViewById(R.id.webview);
        Bundle intent = getIntent().getExtras();
        TextView txt_head = (TextView) findViewById(R.id.txt_head);
        if (intent != null) {
            url_type = intent.getString("Url");
        }

        // url_type stays null when no extras arrive, so callers must pass the Url extra or this
        // comparison throws.
        if (url_type.equals("1")){
            txt_head.setText("Vehicle Document");
            // replaceAll treats the placeholder as a regular expression, and the angle-bracket
            // tokens match themselves literally.
            BaseUrl = preference.getDriverDetails("Driverdocuments").replaceAll("<vehiclenum>", preference.getDriverDetails("VEHICLENO")).replaceAll("<vendorid>", sharedPreference.getDeviceDetails("VendorId", ""));

            Log.e("VmsDocument--1", "BaseUrl--->" +BaseUrl);
        }else {
            txt_head.setText("Audit Document");
            BaseUrl = preference.getDriverDetails("Auditdocuments").replaceAll("<vehiclenum>", preference.getDriverDetails("VEHICLENO")).replaceAll("<vendorid>", sharedPreference.getDeviceDetails("VendorId", ""));
            Log.e("VmsDocument--2", "BaseUrl--->" +BaseUrl);
        }

        // History, form data and cache are cleared and caching is turned off, so each opening
        // fetches the document again.
        mywebview.clearHistory();
        mywebview.clearFormData();
        mywebview.clearCache(true);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.getSettings().setLoadsImagesAutomatically(true);
        mywebview.getSettings().setLoadWithOverviewMode(true);
        mywebview.getSettings().setUseWideViewPort(true);
        mywebview.getSettings().setBuiltInZoomControls(true);
        mywebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mywebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            mywebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mywebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(),description, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Guarded so the dialog isn't shown on an activity that is finishing.
                if (!isFinishing()) {
                    pd.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Guarded so the dialog isn't dismissed after the activity has been destroyed.
                if (!isDestroyed()) {
                    pd.dismiss();
                }
                mywebview.getUrl();



            }


        });
        mywebview.loadUrl(BaseUrl);

    }



    private void InitViews() {

        img_back = (ImageView) this.findViewById(R.id.img_back);
        mywebview = (WebView) this.findViewById(R.id.webview);

    }
    private void setOnclickListener() {
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(VmsDocument.this,DriverProfile.class));
        finish();
    }
}
