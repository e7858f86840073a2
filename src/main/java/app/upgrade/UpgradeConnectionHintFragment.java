package app.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n;

import org.fenbevio.cometwifidatabase.R;

public class UpgradeConnectionHintFragment extends n {
    @Override
    public final void H(Bundle bundle) {
        super.H(bundle);
    }

    @Override
    public final View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_verbindung_hinweis, container, false);
    }
}
