/*
 * Shows a list of apps as rows with a rounded icon, a name and a lock indicator, and reports row
 * taps as positions. Binding stores each row's position in its view tag. One click listener,
 * shared by all rows, reads that tag back and passes it to the item-click callback.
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

class AppListRecycleAdapter(itemList: List<AppLockEntity>, recycleClick: IRecycleItemClick) : RecyclerView.Adapter<AppListRecycleAdapter.AppHolderView>(), View.OnClickListener {
    private var mItemList: List<AppLockEntity> = itemList
    private var mItemClick: IRecycleItemClick? = recycleClick
    private var mRoundedCorners: RoundedCorners? = null

    inner class AppHolderView(view:View) : RecyclerView.ViewHolder(view){
        val appIcon: ImageView = view.findViewById(R.id.imageicon)
        val appName: TextView = view.findViewById(R.id.appname)
        val switchView: ImageView = view.findViewById(R.id.switch_view)
    }

    init {
        // The transformation is built once and reused for every bound icon, so binding does not
        // create a new one for each row.
        mRoundedCorners = RoundedCorners(300)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolderView {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_item_applock, null)
        // The adapter itself is the listener for every row, so the row's identity has to come from
        // the view tag set in onBindViewHolder.
        view.setOnClickListener(this)
        return AppHolderView(view)
    }

    override fun onBindViewHolder(holder: AppHolderView, position: Int) {
        val appEntity: AppLockEntity = mItemList[position]

        Glide.with(myapplications!!).load(appEntity.appDrawIcon).apply(RequestOptions.bitmapTransform(
                mRoundedCorners!!)).into(holder.appIcon)


        holder.appName.text = appEntity.appName
        // The indicator's enabled state mirrors appIsLock; nothing in this adapter changes it on a
        // tap.
        holder.switchView.isEnabled = appEntity.appIsLock
        holder.itemView.tag = position

    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    override fun onClick(v: View?) {
        // The tag holds the position from the last bind and is cast to Int, so this relies on
        // onBindViewHolder having run for the clicked row.
        mItemClick?.recycleViewClickItem(v!!.tag as Int)
    }
}
