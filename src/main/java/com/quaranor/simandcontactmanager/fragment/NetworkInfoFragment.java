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
 * A Fragment Class to show the network information.
 * like `Operator Name`, `Operator Code`, and type of 'network'.
 */
public class NetworkInfoFragment extends Fragment {
    /**
     * One view per network field. They are filled once when the view is built.
     */
    TextView text_roming,text_type,text_Opname,text_Opcode,text_phone_type;
    public NetworkInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    /**
     * Initialize the views, and set the network information data to
     * be visible to those views using Telephony Manager.
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_info, container, false);
        text_roming=view.findViewById(R.id.text_roming);
        text_type=view.findViewById(R.id.text_type);
        text_Opname=view.findViewById(R.id.text_Opname);
        text_Opcode=view.findViewById(R.id.text_Opcode);
        text_phone_type=view.findViewById(R.id.text_phone_type);

        // The activity must be attached here, since the service is looked up through it.
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Roaming is shown as the text "true" or "false".
        text_roming.setText(String.valueOf(tm.isNetworkRoaming()));
        text_type.setText(getNetworkTypeString(tm.getNetworkType()));
        text_Opname.setText(tm.getNetworkOperatorName());
        // This is the MCC followed by the MNC, so 123 and 45 give "12345". It can be empty while
        // the device is not registered on a network.
        text_Opcode.setText(tm.getNetworkOperator());
        text_phone_type.setText(getPhoneTypeString(tm.getPhoneType()));

        return view;
    }

    /**
     * Extracting the String value from the list of network types.
     */
    private String getNetworkTypeString(int type) {
        // Only four types are mapped. Any other type, such as UMTS, HSPA or NR, shows "UNKNOWN".
        String typeString = "UNKNOWN";

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeString = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                typeString = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeString = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeString = "CDMA";
                break;
        }
        return typeString;
    }

    /**
     * Extracting the String value from the list of phone types.
     */
    private String getPhoneTypeString(int type) {
        // Any type not listed, SIP for example, shows "UNKNOWN".
        String typeString = "UNKNOWN";

        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                typeString = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                typeString = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                typeString = "NONE";
                break;
        }
        return typeString;
    }
}
