/*
 * Shows the software changelog in a RecyclerView filled by ChangelogAdapter. The connection icon
 * is hidden, and both the toolbar's back action and the continue button are handled by the shared
 * click listeners.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.room.ui.ChangelogAdapter;

import base.BaseActivity;

import org.fenbevio.cometwifidatabase.R;

import app.listener.ClickListener;
import app.listener.IndexedClickListener;

public class UpdateChangelogActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_changelog);

        Toolbar toolbar = findViewById(R.id.update_changelog_toolbar);
        toolbar.setTitle(getString(R.string.software_update_title));
        toolbar.setSubtitle(getString(R.string.software_anpassungen));
        // The icon is hidden rather than set, because this screen does not register for connection
        // changes.
        findViewById(R.id.connection_state_image).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
                new ClickListener(9, this));

        findViewById(R.id.weiter_button_text_view).setOnClickListener(
                new IndexedClickListener(10, this));

        RecyclerView changesRecyclerView = findViewById(R.id.changelog_vorteile_recycler_view);
        changesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        changesRecyclerView.setAdapter(new ChangelogAdapter(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Finishing on every pause destroys this screen as soon as another activity covers it or
        // the app goes to the background. It therefore never stays in the back stack, and Back
        // from the next screen skips it.
        finish();
    }
}
