/*
 * Builds a two-tab order screen: a TabLayout with "Upcoming Order" and "Past Order" tabs kept in
 * step with a ViewPager whose pages are an UpcomingOrderFragment and a PastOrderFragment.
 * onCreateView fills a title list and a fragment list in the same order and hands both to the
 * inner ViewPagerAdapter on the child fragment manager. It then links the pager and the tabs in
 * both directions. onResume sets the host activity's action bar title.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R

class OrderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_order, container, false)

        // Titles and fragments are kept in parallel: index i of each list is page i, and the tab
        // added just before each pair gets the same position.
        var mFragmentTitleList = ArrayList<String>()
        var list_fragment = ArrayList<Fragment>()

        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("Upcoming Order"))
        mFragmentTitleList.add("Upcoming Order")
        list_fragment.add(UpcomingOrderFragment())

        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("Past Order"))
        mFragmentTitleList.add("Past Order")
        list_fragment.add(PastOrderFragment())

        val viewPagerAdapter = ViewPagerAdapter(childFragmentManager,mFragmentTitleList,list_fragment)
        view.findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // Keeps every page other than the visible one alive. With the two pages here, count is 2
        // and the limit is 2 - 1 = 1; the else branch also yields 1.
        if (view.findViewById<ViewPager>(R.id.viewPager).adapter!!.count > 1) {
            view.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =  view.findViewById<ViewPager>(R.id.viewPager).adapter!!.count - 1
        } else{
            view.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =  1
        }

        // Swiping moves the tab indicator, and the listener below does the reverse, so tapping a
        // tab moves the pager to that tab's position.
        view.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view.findViewById<TabLayout>(R.id.tabs)))
        view.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                view.findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position }
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        return view
    }


    /**
     * The cast requires the host activity to be MainActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar!!.title = "My Order"
    }

    /**
     * Page count comes from the title list, so the two lists must stay the same length or getItem
     * indexes past the end of the fragment list.
     */
    inner class ViewPagerAdapter(manager: FragmentManager, private val mFragmentTitleList: ArrayList<String>, private val list_fragment: ArrayList<Fragment>) : FragmentStatePagerAdapter(manager)
    {

        override fun getItem(position: Int): Fragment {
            return list_fragment[position]
        }

        override fun getCount(): Int {
            return mFragmentTitleList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
