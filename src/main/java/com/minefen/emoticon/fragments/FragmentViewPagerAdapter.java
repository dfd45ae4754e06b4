/*
 * Supplies the three fixed pages of the main pager: favorites at position 0, categories at 1 and
 * custom emoticons at 2.
 */
package com.minefen.emoticon.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter
{
    /**
     * These final byte fields are compile-time constants, which lets them serve as case labels in
     * getItem.
     */
    private final byte TAB_FAVORITES = 0;
    private final byte TAB_CATEGORY = 1;
    private final byte TAB_SET_CUSTOM = 2;
   
    public FragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
   
    //getItem 會傳入 position, 來判斷現在要建立哪一頁的內容
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case TAB_CATEGORY:
                fragment = new CategoryFragment();
                break;
            case TAB_FAVORITES:
                fragment = new FavoritesFragment();
                break;
            case TAB_SET_CUSTOM:
                fragment = new CustomFragment();
                break;
            default:
                // A position outside 0..2 throws rather than handing the pager a null page.
                throw new IllegalStateException("No fragment at position " + position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        //因為總共有幾頁是固定的，因此回傳常數值即可
        return 3;
    }
}
