package lanretra.com.liangpinhezi.personal

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.text.SpannableString
import com.camnter.easyslidingtabs.widget.EasySlidingTabs

/**
 * Pager adapter that also supplies tab titles. It pairs titles[i] with fragments[i], and the count
 * comes from fragments, so titles must be at least as long. No tab gets any drawable.
 */
class MessageAdapter(val fm: FragmentManager,
					 val titles: Array<String>,
					 val fragments: Array<Fragment>) : FragmentPagerAdapter(fm), EasySlidingTabs.TabsTitleInterface {
	/**
	 * Returns the fragment built up front instead of creating a new one.
	 */
	override fun getItem(position: Int): Fragment? {
		return fragments[position]
	}

	override fun getCount(): Int {
		return fragments.size
	}

	/**
	 * Zero is never a valid resource id, so this side has no drawable, as is also true for the
	 * other three sides.
	 */
	override fun getTabDrawableTop(position: Int): Int {
		return 0
	}

	override fun getTabDrawableBottom(position: Int): Int {
		return 0
	}

	override fun getTabDrawableRight(position: Int): Int {
		return 0
	}

	override fun getTabDrawableLeft(position: Int): Int {
		return 0
	}

	/**
	 * Wraps the plain title with no spans attached.
	 */
	override fun getTabTitle(position: Int): SpannableString? {
		return SpannableString(titles[position])
	}

}
