package ak.im.ui.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the main screen. The list may change after creation (pages are inserted and
 * removed when features are switched); each page keeps its own item id, so a page that moves keeps
 * its fragment and a removed page is torn down.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentList;

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // the pages inflate their content lazily on setUserVisibleHint(true)
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragmentList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    public ArrayList<Fragment> getFragmentList() {
        return fragmentList;
    }
}
