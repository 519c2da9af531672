/*
 * Supplies a view pager with fragments and tab titles kept in two parallel lists, which
 * addFragment fills before the pager asks for the count, item or title at a position.
 */
package ru.obmerix.app.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragmentList: MutableList<Fragment> = ArrayList()
    private val fragmentTitleList: MutableList<String> = ArrayList()

    /**
     * Appending to both lists together keeps them the same length, so index 2 gives the third
     * fragment and its title.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragmentList.add(fragment)
        fragmentTitleList.add(title)
    }

    override fun getCount(): Int{
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment{
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence{
        return fragmentTitleList[position]
    }
}
