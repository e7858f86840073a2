package app.room.ui;

import androidx.fragment.app.f0_2;
import androidx.fragment.app.x_2;

import app.ui.SwitchTimesFragment;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public final
class FragmentTabsAdapter extends f0_2 {

    // fragments and titles are parallel lists. addFragment keeps them the same length so index i
    // pairs a fragment with its title.
    public final ArrayList fragments = new ArrayList<>();
    public final ArrayList titles = new ArrayList<>();

    public FragmentTabsAdapter(x_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int f() {
        return fragments.size();
    }

    @Override
    public final CharSequence g(int position) {
        return (CharSequence) titles.get(position);
    }

    public final void addFragment(SwitchTimesFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
