/*
 * Lists AppLockEntity items with their icon, name and lock state, and reports row taps by
 * position. Every row is inflated from main_recycle_item_applock with this adapter as its click
 * listener. Binding loads the icon through Glide with rounded corners and sets the name. It copies
 * appIsLock onto the row and stores the position in the row's tag, which onClick passes to the
 * IRecycleItemClick callback.
 */
package belnotix.funs.privmes.applock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.utils.myapplications

class MainAppLockListAdapter(itemList: List<AppLockEntity>, recycleClick: IRecycleItemClick) :
    RecyclerView.Adapter<MainAppLockListAdapter.AppHolderView>(), View.OnClickListener {

    private var mItemList: List<AppLockEntity>
    private var mItemClick: IRecycleItemClick
    /**
     * One transformation instance with a 300-pixel corner radius is shared by every icon load.
     */
    private val mRoundedCorners = RoundedCorners(300)

    init {
        mItemList = itemList
        mItemClick = recycleClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolderView {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.main_recycle_item_applock, null)
        inflate.setOnClickListener(this)
        return AppHolderView(inflate)
    }

    override fun onBindViewHolder(holder: AppHolderView, position: Int) {
        val applockEntity = mItemList[position]
        // Glide is given the application context, so these loads follow the application's
        // lifecycle, not that of the screen showing the list.
        Glide.with(myapplications!!).load(applockEntity.appDrawIcon)
            .apply(RequestOptions.bitmapTransform(mRoundedCorners)).into(holder.appIcon)
        holder.appName.text = applockEntity.appName
        // appIsLock sets both the switch's enabled state and the root's selected state. Writing
        // both on every bind resets recycled rows, so an unlocked app never keeps a locked row's
        // look.
        holder.switchView.isEnabled = applockEntity.appIsLock
        holder.appLockRootView.isSelected = applockEntity.appIsLock
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int = mItemList.size

    override fun onClick(v: View?) {
        mItemClick.recycleViewClickItem(v!!.tag as Int)
    }

    inner class AppHolderView(view: View) : RecyclerView.ViewHolder(view) {
        val appIcon: ImageView = view.findViewById(R.id.imageicon)
        val appName: TextView = view.findViewById(R.id.appname)
        val switchView: ImageView = view.findViewById(R.id.switch_view)
        val appLockRootView: View = view.findViewById(R.id.mainrootview)
    }

}
