package app.room.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import app.ui.SwitchTimesFragment;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public final
class FragmentTabsAdapter extends FragmentPagerAdapter {

    // fragments and titles are parallel lists. addFragment keeps them the same length so index i
    // pairs a fragment with its title.
    public final ArrayList fragments = new ArrayList<>();
    public final ArrayList titles = new ArrayList<>();

    public FragmentTabsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    // Each page built for a mode is its own item: otherwise the pager brings back the page it kept
    // under that position from the mode before (e.g. Tuesday as the weekend page).
    @Override
    public final long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    public final void addFragment(SwitchTimesFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
