package ru.obmerix.app.detail.adapter

import androidx.viewpager.widget.ViewPager

/**
 * Does nothing on any event, so a subclass overrides only the callbacks it needs.
 */
open class SimpleOnPageChangeListener : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
