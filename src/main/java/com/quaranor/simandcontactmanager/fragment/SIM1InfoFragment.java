/*
 * Shows the details of the default SIM from the activity's TelephonyManager. onCreateView inflates
 * fragment_sim_info, binds seven TextViews and fills each one with a value read from
 * TelephonyManager. The SIM state code goes through the static simState method, which turns it
 * into a localized string using the Context it is given.
 */
package com.quaranor.simandcontactmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaranor.simandcontactmanager.R;

/**
 * A Fragment class for showing the sim information on a Activity Screen.
 * like sim country, Opcode, etc.
 */
public class SIM1InfoFragment extends Fragment {


    /**
     * fragment_sim_info uses these ids. The views are bound and filled once, in onCreateView.
     */
    TextView text_country,text_operator,text_Opcode,text_subscribe,text_state,text_software_version,text_sim_serial;

    public SIM1InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Initialize the views and set the info of country, operator name, etc.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sim_info, container, false);
        text_country=view.findViewById(R.id.text_country);
        text_operator=view.findViewById(R.id.text_operator);
        text_Opcode=view.findViewById(R.id.text_Opcode);
        text_subscribe=view.findViewById(R.id.text_subscribe);
        text_state=view.findViewById(R.id.text_state);
        text_software_version=view.findViewById(R.id.text_software_version);
        text_sim_serial=view.findViewById(R.id.text_sim_serial);
        // getActivity() must return an attached activity here. If it returned null, this line
        // would throw before any view is filled.
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            text_country.setText(tm.getSimCountryIso());
            text_operator.setText(tm.getSimOperatorName());
            // getSimOperator already returns a String. If it returns null, String.valueOf turns
            // that into the text "null" rather than an empty field.
            text_Opcode.setText(String.valueOf(tm.getSimOperator()));
            text_subscribe.setText(tm.getSubscriberId());

            // The activity serves as the Context for the string-resource lookup in simState.
            text_state.setText(simState(getActivity(),tm.getSimState()));
            text_software_version.setText(tm.getDeviceSoftwareVersion());
            text_sim_serial.setText(tm.getSimSerialNumber());
            return view;
    }

    /**
     * A static method to return the sim state as a readable string.
     */
    public static String simState(Context ctx, int state) {
        // Holds the string resource id for the state code, or -1 when the code has no mapping.
        int stringId;
        switch (state) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                stringId = R.string.unknown;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                stringId = R.string.absent;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                stringId = R.string.required;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                stringId = R.string.puk_required;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                stringId = R.string.network_locked;
                break;
            case TelephonyManager.SIM_STATE_READY:
                stringId = R.string.ready;
                break;
            case TelephonyManager.SIM_STATE_NOT_READY:
                stringId = R.string.not_ready;
                break;
            // Any state not listed above falls through to the -1 marker.
            default:
                stringId = -1;
                break;
        }
        // For a mapped state, the localized text comes from the resource, for example
        // SIM_STATE_READY gives R.string.ready.
        if (stringId != -1) {
            return ctx.getString(stringId);
        }
        // An unmapped code is shown raw, so a state of 42 displays as "??? 42".
        return "??? " + state;
    }
}
