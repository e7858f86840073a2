/*
 * Loads the terms sentence and two finder strings from resources and provides two clickable spans.
 * One opens the terms page and the other the privacy page, both through HexUtils.openUrl. Each
 * span casts the stored TermsCallback to ErstelleNeuenAccountActivity, so the listener passed in
 * must be that activity.
 */
package app.account;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.ErstelleNeuenAccountActivity;

import app.callback.TermsCallback;
import app.util.HexUtils;

public final class TermsLinks {
    /**
     * The spans are inner classes that read the enclosing listener only on click, by which time
     * the constructor has set it.
     */
    public final AgbSpan agbSpan = new AgbSpan();
    public final PrivacySpan privacySpan = new PrivacySpan();
    public final Context context;
    public final TermsCallback listener;
    public final String termsText;
    public final String agbFinder;
    public final String privacyFinder;

    public final class AgbSpan extends ClickableSpan {
        @Override
        public final void onClick(View widget) {
            // Throws ClassCastException if the listener is any other TermsCallback implementation.
            ErstelleNeuenAccountActivity activity = (ErstelleNeuenAccountActivity) listener;

            HexUtils.openUrl(activity, "https://vendor.example/agb/");
        }
    }

    public final class PrivacySpan extends ClickableSpan {
        @Override
        public final void onClick(View widget) {
            ErstelleNeuenAccountActivity activity = (ErstelleNeuenAccountActivity) listener;

            HexUtils.openUrl(activity, "https://vendor.example/datenschutz-app/");
        }
    }

    public TermsLinks(Context context, TermsCallback listener) {
        this.context = context;
        this.listener = listener;
        this.termsText = context.getResources().getString(R.string.accept_our_terms);
        this.agbFinder = context.getResources().getString(R.string.agb_finder);
        this.privacyFinder = context.getResources().getString(R.string.datenschutz_finder);
    }
}
