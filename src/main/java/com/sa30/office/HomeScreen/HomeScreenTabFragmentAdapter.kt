/*
 * Supplies the home screen pager with one HomeScreenFragment for each entry of tabIdentifiers, in
 * array order, so a page's position equals that identifier's index. FragmentStatePagerAdapter can
 * destroy off-screen fragments and call getItem again, so each call builds a new instance.
 */
package com.sa30.office.HomeScreen

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.sa30.office.HomeScreen.HomeScreenList.HomeScreenFragment

class HomeScreenTabFragmentAdapter(
        fragmentManager: FragmentManager,
        private val tabIdentifiers: Array<HomeScreenTabIdentifier>
) : FragmentStatePagerAdapter(fragmentManager)
{
    var oldDesign = false

    /**
     * The position indexes tabIdentifiers directly, so a position outside the array throws.
     */
    override fun getItem(position: Int): Fragment {
        return when (tabIdentifiers[position]) {
            HomeScreenTabIdentifier.MILL -> {
                if (oldDesign) HomeScreenFragment.newInstance(HomeScreenTabIdentifier.MILL) else HomeScreenFragment.newInstance(HomeScreenTabIdentifier.MILL)
            }
            HomeScreenTabIdentifier.SHOP -> {
                if (oldDesign) HomeScreenFragment.newInstance(HomeScreenTabIdentifier.SHOP) else HomeScreenFragment.newInstance(HomeScreenTabIdentifier.SHOP)
            }
            else -> HomeScreenFragment.newInstance(HomeScreenTabIdentifier.MILL)
        }
    }

    override fun getCount(): Int {
        return tabIdentifiers.size
    }

    /**
     * Titles come from displayName, so tab labels follow the localized context.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return tabIdentifiers[position].displayName()
    }

}
