/*
 * Shows a fixed connection-hint screen by inflating its layout; onCreate adds nothing beyond the
 * superclass.
 */
package app.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.fenbevio.cometwifidatabase.R;

public class UpgradeConnectionHintFragment extends Fragment {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_upgrade_verbindung_hinweis, container, false);
    }
}
