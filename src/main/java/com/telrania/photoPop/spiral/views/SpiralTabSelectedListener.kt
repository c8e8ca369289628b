/*
 * Keeps the standard behaviour of turning the linked ViewPager to the chosen tab, and also copies
 * the selected tab's title into the activity's textactive label.
 */
package com.telrania.photoPop.spiral.views

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class SpiralTabSelectedListener(
    mViewPager: ViewPager,
    private val activity: SpiralActivity
) : TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The superclass call moves the pager to the tab's page before the label is updated.
        super.onTabSelected(tab)
        activity.textactive.text = tab.text
    }

    /**
     * Unselect and reselect only pass through to the superclass.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        super.onTabUnselected(tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        super.onTabReselected(tab)
    }
}
