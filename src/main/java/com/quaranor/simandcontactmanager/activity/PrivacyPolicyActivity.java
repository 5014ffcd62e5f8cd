/*
 * Shows a remote privacy policy page in a full-screen, zoomable WebView and covers it with a
 * loading dialog while each page loads. The WebView client keeps every followed link inside the
 * same view, opens a new dialog when a page starts and dismisses it when the page finishes. The
 * dialog and its text view are held in static fields, which onDestroy dismisses and clears.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;

public class PrivacyPolicyActivity extends Activity {
    protected WebView webView;
    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        // Wide viewport plus overview mode fits the page's layout width to the screen on first
        // load, and the zoom settings let the reader enlarge it.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("http://policies.example/app/privacy_policy.html");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links in this WebView instead
            // of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new dialog is created on each page start and closed in onPageFinished; one still
            // open from an unfinished page is closed first.
            DismissLoadingDialog();
            ShowLoadingDialog("Fetching Privacy & Policy");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DismissLoadingDialog();
        }
    }

    /**
     * Builds a new dialog on every call and overwrites the static reference, so only the latest
     * dialog can be dismissed later. Its message uses the bundled font loaded from assets.
     */
    public void LoadingDialog(String message) {
        loading_dialog = new Dialog(PrivacyPolicyActivity.this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.eu_consent_dialog_loading);
        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        Typeface roboto_font = Typeface.createFromAsset(getAssets(), QuaranorHelper.roboto_font_path);
        loading_dialog_message.setTypeface(roboto_font);
        loading_dialog_message.setText(message);
        loading_dialog.show();
    }

    private void ShowLoadingDialog(String message) {
        LoadingDialog(message);
    }

    private static void DismissLoadingDialog() {
        if (loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DismissLoadingDialog();
        // Cleared after dismissal so the static fields stop referencing views of this destroyed
        // activity.
        loading_dialog = null;
        loading_dialog_message = null;
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    void BackScreen() {
        finish();
    }

}
