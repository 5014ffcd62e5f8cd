/*
 * Tests the info screen's name and version texts and the privacy policy screen opened from it,
 * whose WebView loads a fixed page address. The WebViewClient is driven by hand: each
 * onPageStarted shows a loading dialog, replacing one still open, and onPageFinished dismisses it.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The info screen's name and version, and the privacy policy page with its loading dialog. */
public class InfoTest extends AppTest {
    @Test
    public void showsInfoAndPrivacyPolicy() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.image_info);
        InfoActivity info = follow(home, InfoActivity.class);
        assertEquals("SIM and Contact Manager", text(info, R.id.text_app_name));
        assertEquals("Version 1.0", text(info, R.id.text_version));

        click(info, R.id.layout_privacy_policy);
        PrivacyPolicyActivity policy = follow(info, PrivacyPolicyActivity.class);
        WebView webView = policy.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://policies.example/app/privacy_policy.html", url);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Two starts in a row, as a redirect causes: the second must close the first dialog so
        // that only one stays showing.
        client.onPageStarted(webView, url, null);
        Dialog redirected = ShadowDialog.getLatestDialog();
        client.onPageStarted(webView, url + "?lang=en", null);
        assertFalse(redirected.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // texts() ends each text with a newline, so a single message gives one line.
        assertEquals("Fetching Privacy & Policy\n", texts(loading.getWindow().getDecorView()));
        // Finishing the load closes the dialog that is currently showing.
        client.onPageFinished(webView, url);
        assertFalse(loading.isShowing());
    }
}
