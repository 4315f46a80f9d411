/*
 * Pages through keyword groups, one fragment per group, each titled by the group's name and built
 * from its values and type.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;

import java.util.List;

public class MyWorldKeywordsPagingAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied; page count, titles and fragments all read it directly.
     */
    private final List<MyWorldKeywordsAndName> keywordsAndNameList;

    public MyWorldKeywordsPagingAdapter(final FragmentManager fm, List<MyWorldKeywordsAndName> keywordsAndNameList) {
        super(fm);
        this.keywordsAndNameList = keywordsAndNameList;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(final int position) {
        return keywordsAndNameList.get(position).getKeyWordName();
    }

    @Override
    public Fragment getItem(final int position) {
        // Each call builds a new fragment, and the group's values and type travel in its arguments
        // bundle.
        return MyWorldKeywordFragment.newInstance(keywordsAndNameList.get(position).getKeyWordValues(), keywordsAndNameList.get(position).getKeyWordType());
    }

    @Override
    public int getCount() {
        return keywordsAndNameList.size();
    }
}
