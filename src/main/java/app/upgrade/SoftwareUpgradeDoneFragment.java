/*
 * Shows the upgrade-finished screen and, on creation, records completion by setting upgradeDone to
 * true on the shared AppState instance.
 */
package app.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.settings.AppState;

import org.fenbevio.cometwifidatabase.R;

public class SoftwareUpgradeDoneFragment extends Fragment {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppState.getInstance().upgradeDone = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_software_upgrade_fertig, container, false);
    }
}
