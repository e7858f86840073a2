package app.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n;

import app.settings.AppState;

import org.fenbevio.cometwifidatabase.R;

public class SoftwareUpgradeDoneFragment extends n {
    @Override
    public final void H(Bundle bundle) {
        super.H(bundle);
        AppState.getInstance().upgradeDone = true;
    }

    @Override
    public final View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_software_upgrade_fertig, container, false);
    }
}
