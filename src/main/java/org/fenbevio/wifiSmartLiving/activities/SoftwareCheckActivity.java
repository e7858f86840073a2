package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;

import e.f_2;

import org.fenbevio.cometwifidatabase.R;

/**
 * Only shows the software check layout and has no logic of its own.
 */
public class SoftwareCheckActivity extends f_2  {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_check);

    }

}
