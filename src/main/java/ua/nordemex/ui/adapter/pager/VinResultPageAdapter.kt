/*
 * Supplies three tab fragments for VIN search results, one per provider, and takes the tab titles
 * from a string array resource. getItem picks the provider from the page position. getItemPosition
 * reports every page as no longer present whenever the pager checks after a data-set change.
 */
package ua.nordemex.ui.adapter.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.vin.VinProvider
import ua.nordemex.ui.fragment.SearchVinResultFragment

class VinResultPageAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {

    /**
     * Holds the provider of the page built last, so after page 2 is created it reads ELCAT; a
     * position outside 0..2 keeps the previous value.
     */
    var vinBase: VinProvider = VinProvider.CARINFO

    companion object {
        private const val TAB_COUNT = 3
    }
    override fun getItem(position: Int): Fragment {

        when(position) {
            0 -> vinBase = VinProvider.CARINFO
            1 -> vinBase = VinProvider.VINDECODER
            2 -> vinBase = VinProvider.ELCAT
        }

        return SearchVinResultFragment.newInstance(vinBase, position)
    }


    override fun getPageTitle(position: Int): CharSequence? {
        // The position indexes the array directly, so the array needs at least TAB_COUNT entries.
        return context.resources.getStringArray(R.array.search_by_vin_base)[position]
    }

    override fun getCount(): Int =
        TAB_COUNT

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
