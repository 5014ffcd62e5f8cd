/*
 * Fills the info screen with the app_name string and the installed package's versionName, and
 * wires the back button and the privacy policy row.
 */
package com.quaranor.simandcontactmanager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.simandcontactmanager.R;

/**
 * Shows the app's name and version, and a row that opens the privacy policy.
 */
public class InfoActivity extends AppCompatActivity {

    ImageView image_back;
    TextView text_app_name, text_version;
    LinearLayout layout_privacy_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        image_back = findViewById(R.id.image_back);
        text_app_name = findViewById(R.id.text_app_name);
        text_version = findViewById(R.id.text_version);
        layout_privacy_policy = findViewById(R.id.layout_privacy_policy);

        text_app_name.setText(getString(R.string.app_name));
        // Looking up the app's own package throws a checked exception. If it is thrown, the
        // version text keeps whatever the layout gave it.
        try {
            text_version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Acts like the system back key.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InfoActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }
}
