package com.quaranor.simandcontactmanager.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaranor.simandcontactmanager.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * A fragment class to show the second sim card operator info.
 * like opname, opcode, etc. On the Activity.
 */
public class SIM2InfoFragment extends Fragment {
    /**
     * These views are bound only on API 22 and above. Below that they stay null.
     */
    TextView text_country,text_operator,text_Opcode,text_subscribe,text_state,text_software_version,text_sim_serial;

    public SIM2InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Getting the Subscription data when the SDK version is >= 22.
     * Linking the Views to the corresponding variables and showing the
     * info of the subscription whose ICCID differs from the default SIM.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sim_info, container, false);

        //Checking if API is at least 22.
        if(Build.VERSION.SDK_INT>=22){

            //Initialize the Telephony Manager
            TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            //Initialize the views.
            text_country=view.findViewById(R.id.text_country);
            text_operator=view.findViewById(R.id.text_operator);
            text_Opcode=view.findViewById(R.id.text_Opcode);
            text_subscribe=view.findViewById(R.id.text_subscribe);
            text_state=view.findViewById(R.id.text_state);
            text_software_version=view.findViewById(R.id.text_software_version);
            text_sim_serial=view.findViewById(R.id.text_sim_serial);

            //Using try and catch
            try {

                //Getting ICCID of the SIM Card.
                String iccid = tm.getSimSerialNumber();

                //Creating the Subscription Manager Object.
                SubscriptionManager subManager = SubscriptionManager.from(getActivity());

                //Getting the maximum number of sim card which can used by using the android phone.
                int maxSimCards = subManager.getActiveSubscriptionInfoCountMax();

                //Number of SIM cards currently in use
                int inUseSimCards = subManager.getActiveSubscriptionInfoCount();
                // Ready only when the device has more than one slot and all of them are in use:
                // max 2 with 2 in use gives ready, max 2 with 1 in use gives absent.
                text_state.setText(maxSimCards > 1 && maxSimCards == inUseSimCards ? R.string.ready : R.string.absent);

                //Getting the SubscriptionInfo Objects
                List<SubscriptionInfo>infoList = subManager.getActiveSubscriptionInfoList();
                for (SubscriptionInfo info : infoList) {
                    // A null default ICCID means nothing is filled. If several subscriptions
                    // differ, the last one in the list is the one shown.
                    if (iccid != null && !iccid.equals(info.getIccId())) {

                        text_sim_serial.setText(info.getIccId());
                        text_operator.setText(info.getDisplayName());
                        // From SDK 29 MCC and MNC come as strings, so "310" and "004" give
                        // "310004". Before that they are ints, and the "" forces string joining
                        // instead of addition; leading zeros are lost there.
                        text_Opcode.setText(Build.VERSION.SDK_INT >= 29 ? info.getMccString() + info.getMncString() : info.getMcc()+""+info.getMnc());
                        // The country is the subscription's own.
                        text_country.setText(info.getCountryIso());
                        }
                    }

            }catch (Exception e){

                // This also catches a SecurityException raised when phone state permission is not
                // granted.
                e.printStackTrace();
            }

        }
        return view;
    }
}
