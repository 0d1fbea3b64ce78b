package belnotix.funs.privmes.applock

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages are the given views, in list order; the list is read on each call, so views added later
 * show after notifyDataSetChanged.
 */
class AppViewPagerAdapter(viewList: List<View>) : PagerAdapter() {

    private var mViewList: List<View> = viewList

    override fun getCount(): Int = mViewList.size

    /**
     * A page matches only its own view, because instantiateItem hands back the view itself as the
     * page key.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mViewList[position]
        // A view that still has a parent cannot be added again; destroyItem removes it so the same
        // view can come back later.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
