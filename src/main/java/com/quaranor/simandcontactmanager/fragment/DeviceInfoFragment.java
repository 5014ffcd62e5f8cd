/*
 * Displays the device's build details from android.os.Build in a fixed layout. onCreateView
 * inflates the layout, looks up seventeen TextViews by id, then fills each one with a Build or
 * Build.VERSION value and returns the view. The values are read once, when the view is created.
 */
package com.quaranor.simandcontactmanager.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaranor.simandcontactmanager.R;

/**
 * Fragment Class for showing the Device Information.
 */
public class DeviceInfoFragment extends Fragment {
    /**
     * These views stay null until onCreateView binds them, and nothing updates them after that
     * first fill.
     */
    TextView text_board,text_brand,text_cpu1,text_cpu2,text_device,text_display,text_finger,text_hardware,text_host,text_build,
            text_manufacture,text_model,text_product,text_serial,text_incre,text_release,text_sdk;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public DeviceInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Display data in information views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Calling the Layout
        View view = inflater.inflate(R.layout.fragment_device_info, container, false);

        //Linking the Info views to Views
        text_board=view.findViewById(R.id.text_board);
        // findViewById returns null when an id is not in fragment_device_info, and the matching
        // setText call below would then throw a NullPointerException.
        text_brand=view.findViewById(R.id.text_brand);
        text_cpu1=view.findViewById(R.id.text_cpu1);
        text_cpu2=view.findViewById(R.id.text_cpu2);
        text_device=view.findViewById(R.id.text_device);
        text_display=view.findViewById(R.id.text_display);
        text_finger=view.findViewById(R.id.text_finger);
        text_hardware=view.findViewById(R.id.text_hardware);
        text_host=view.findViewById(R.id.text_host);
        text_build=view.findViewById(R.id.text_build);
        text_manufacture=view.findViewById(R.id.text_manufacture);
        text_model=view.findViewById(R.id.text_model);
        text_product=view.findViewById(R.id.text_product);
        text_serial=view.findViewById(R.id.text_serial);
        text_incre=view.findViewById(R.id.text_incre);
        text_release=view.findViewById(R.id.text_release);
        text_sdk=view.findViewById(R.id.text_sdk);

        // Setting the corresponding build values
        text_board.setText(Build.BOARD);
        text_brand.setText(Build.BRAND);
        text_cpu1.setText(Build.CPU_ABI);
        text_cpu2.setText(Build.CPU_ABI2);
        text_device.setText(Build.DEVICE);
        text_display.setText(Build.DISPLAY);
        text_finger.setText(Build.FINGERPRINT);
        text_hardware.setText(Build.HARDWARE);
        text_host.setText(Build.HOST);
        // text_build shows Build.ID, the build identifier, which is separate from the release and
        // SDK values set below.
        text_build.setText(Build.ID);
        text_manufacture.setText(Build.MANUFACTURER);
        text_model.setText(Build.MODEL);
        text_product.setText(Build.PRODUCT);
        text_serial.setText(Build.SERIAL);
        text_incre.setText(Build.VERSION.INCREMENTAL);
        text_release.setText(Build.VERSION.RELEASE);
        // SDK_INT is an int, and setText(int) would treat it as a string resource id.
        // String.valueOf turns it into text instead, so 33 shows as "33".
        text_sdk.setText(String.valueOf(Build.VERSION.SDK_INT));

        // inflate was called with attachToRoot false, so the framework, not this method, adds the
        // returned view to the container.
        return view;
    }
}
