/*
 * Displays a settings screen inflated from the settings XML resource and exposes two preference
 * key strings as public constants.
 */
package com.quaranor.simandcontactmanager.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quaranor.simandcontactmanager.R;

public class SIMPreferenceActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    public static final String PREFERENCE_TRANSLITERATE = "prefTransliterate";

    public static final String PREFERENCE_ADD_TYPE_SUFFIX = "prefAddTypeSuffix";
}
