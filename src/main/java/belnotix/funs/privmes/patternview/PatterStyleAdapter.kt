/*
 * Binds every PatternEntity as an image tile, using the same tile layout and selection display as
 * LeftPatterStyleAdapter's image rows. It has a single view type, so titleType is ignored and no
 * header rows appear. Each bind writes the position into the item view's tag, and the one shared
 * click listener forwards that tag to IRecycleItemClick as the tapped position.
 */
package belnotix.funs.privmes.patternview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

class PatterStyleAdapter : RecyclerView.Adapter<PatterStyleAdapter.LeftStyleHolder>, View.OnClickListener {

    private var mAdapterList: MutableList<PatternEntity>? = null
    private var mItemClick: IRecycleItemClick? = null

    public constructor(adapter: MutableList<PatternEntity>, itemclick: IRecycleItemClick) {
        this.mAdapterList = adapter
        this.mItemClick = itemclick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeftStyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.patten_item_layout, null)
        // The adapter itself is the listener for every tile, so the tag is the only way onClick
        // can tell tiles apart.
        view.setOnClickListener(this)
        return LeftStyleHolder(view)
    }

    override fun onBindViewHolder(holder: LeftStyleHolder, position: Int) {
        val entity = mAdapterList!![position]
        holder.showImage.setImageResource(entity.resourceData)
        holder.showImage.isSelected = entity.isSelect
        holder.selectBgImage.isSelected = entity.isSelect
        // The selected state drives the selector drawables, and the check mark stays in the layout
        // while hidden.
        if (entity.isSelect) {
            holder.selectImage.visibility = View.VISIBLE
        } else {
            holder.selectImage.visibility = View.INVISIBLE
        }

        // Kept current on each rebind so a reused view reports its new position.
        holder.itemView.tag = position

    }

    override fun getItemCount(): Int {
        return mAdapterList!!.size
    }

    override fun onClick(v: View?) {
        if (mItemClick != null) {
            // Assumes the view was bound at least once, since the tag is set only in
            // onBindViewHolder.
            mItemClick!!.recycleViewClickItem(v!!.tag as Int)
        }
    }

    inner class LeftStyleHolder : RecyclerView.ViewHolder {
        val showImage: ImageView
        val selectImage: ImageView
        val selectBgImage: ImageView

        constructor(item: View) : super(item) {
            showImage = item.findViewById(R.id.showimages)
            selectImage = item.findViewById(R.id.selectview)
            selectBgImage = item.findViewById(R.id.imageselct_bgs)
        }
    }

}
