/*
 * Shows the software check layout and has no behaviour of its own.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.fenbevio.cometwifidatabase.R;

public class SoftwareCheckActivity extends AppCompatActivity  {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_check);

    }

}
