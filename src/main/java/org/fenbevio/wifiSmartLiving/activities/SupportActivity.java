/*
 * Shows static support contact details. It blanks the connection icon, routes taps on the email
 * row and the toolbar's navigation button to the shared click listeners, and renders the website
 * string from resources as HTML with its web addresses made tappable.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import org.fenbevio.cometwifidatabase.R;

import app.listener.ClickListener;
import app.listener.IndexedClickListener;

public class SupportActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        ((AppCompatImageView) findViewById(R.id.connection_state_image)).setImageDrawable(null);

        findViewById(R.id.email_relative_layout).setOnClickListener(
                new IndexedClickListener(8, this));

        Toolbar toolbar = findViewById(R.id.support_toolbar);
        toolbar.setSubtitle(R.string.support);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
                new ClickListener(7, this));

        TextView internetText = findViewById(R.id.webadresse_text_view);
        internetText.setText(Html.fromHtml(getResources()
                .getString(R.string.webseite)));

        // Runs after setText because Linkify scans the text already present; setting the text
        // again afterwards would drop the links.
        Linkify.addLinks(internetText, Linkify.WEB_URLS);
    }
}
