/*
 * Static helpers shared by the screens: a short toast, a connectivity check, and the ad consent
 * dialog. The dialog stores its answer through FastSave, which QuaranorApplication initialises
 * when the process starts. Each call to DoConsentProcess builds and shows a new dialog.
 */
package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.simandcontactmanager.R;

public class QuaranorClass {

    public static void ShowInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks whether ads may be personalised and saves the answer: ADS_CONSENT_SET true and
     * SHOW_NON_PERSONALIZE_ADS false for personalised, true for non-personalised. Nothing is shown
     * once the activity is finishing.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // When it returns here, nothing is saved, so ADS_CONSENT_SET keeps its previous value.
        if (activity == null || activity.isFinishing())
            return;
        try {
            // The dialog and the font both come from context; activity is used only for the
            // finishing check above.
            final Dialog consent_dialog = new Dialog(context, R.style.TransparentBackground);
            consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            consent_dialog.setContentView(R.layout.eu_consent_dialog_rate);
            // Back and touches outside the dialog do not close it, so only one of the two buttons
            // ends it, and each button writes both flags.
            consent_dialog.setCancelable(false);

            Button yes_button = consent_dialog.findViewById(R.id.dialog_conform_btn_yes);
            Button no_button = consent_dialog.findViewById(R.id.dialog_conform_btn_no);
            TextView header_text = consent_dialog.findViewById(R.id.dialog_conform_txt_header);
            TextView message_text = consent_dialog.findViewById(R.id.dialog_conform_txt_message);
            // createFromAsset throws if the font is missing. The catch below then swallows the
            // error, and no dialog is shown.
            Typeface roboto_typeface = Typeface.createFromAsset(context.getAssets(), QuaranorHelper.roboto_font_path);

            yes_button.setTypeface(roboto_typeface);
            no_button.setTypeface(roboto_typeface);
            header_text.setTypeface(roboto_typeface);
            message_text.setTypeface(roboto_typeface);

            header_text.setText("Your Choice Of Ads");
            message_text.setText("This app is kept free by ads. May we use your data to show you ads that suit you better? Non-personalised ads are less relevant but use no data about you.");

            yes_button.setText("Personalised ads");
            no_button.setText("Non-personalised ads");

            yes_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons set ADS_CONSENT_SET, which records that a choice was made; only
                    // SHOW_NON_PERSONALIZE_ADS differs between them.
                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                    consent_dialog.dismiss();
                }
            });

            no_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                    consent_dialog.dismiss();
                }
            });

            consent_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
