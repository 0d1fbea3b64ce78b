/*
 * Shows a mixed list of PatternEntity items in a RecyclerView: entries whose titleType equals
 * typeForTitle become text headers, and all others become selectable image tiles. Each entity's
 * titleType is its view type, so creating and binding apply the same test. Only image tiles are
 * clickable; each one carries its bound position in the view tag, and onClick forwards that
 * position to the IRecycleItemClick listener. The list is kept by reference, so selection flags
 * the caller changes show on the next bind.
 */
package belnotix.funs.privmes.patternview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

class LeftPatterStyleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, View.OnClickListener {

    private var mAdapterList: MutableList<PatternEntity>? = null
    private var mItemClick: IRecycleItemClick? = null

    public constructor(adapter: MutableList<PatternEntity>, itemclick: IRecycleItemClick) {
        this.mAdapterList = adapter
        this.mItemClick = itemclick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // typeForTitle is 0, so any other titleType, such as typeForImage (1), falls through to an
        // image tile.
        if (typeForTitle == viewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pattern_title_item, null)
            holder = TextStyleHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.patten_item_layout, null)
            // Header rows never get the listener, so they never report a click.
            view.setOnClickListener(this)
            holder = LeftStyleHolder(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here arrives as viewType in onCreateViewHolder, which makes each
        // holder cast in onBindViewHolder match.
        return mAdapterList!![position].titleType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val entity = mAdapterList!![position]
        if (typeForTitle == entity.titleType) {
            (holder as TextStyleHolder).showText.text = entity.titleShowText
        } else {
            (holder as LeftStyleHolder).showImage.setImageResource(entity.resourceData)
            // Setting isSelected on both images lets their state drawables show the selection;
            // INVISIBLE keeps the mark's layout space, so tiles do not shift.
            holder.showImage.isSelected = entity.isSelect
            holder.selectBgImage.isSelected = entity.isSelect
            if (entity.isSelect) {
                holder.selectImage.visibility = View.VISIBLE
            } else {
                holder.selectImage.visibility = View.INVISIBLE
            }

            // Rewritten on every bind because recycled views come back at other positions; onClick
            // reads this value.
            holder.itemView.tag = position

        }
    }

    override fun getItemCount(): Int {
        return mAdapterList!!.size
    }

    override fun onClick(v: View?) {
        if (mItemClick != null) {
            // The cast relies on the Int tag written in onBindViewHolder.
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

    inner class TextStyleHolder : RecyclerView.ViewHolder {
        val showText: TextView

        constructor(item: View) : super(item) {
            showText = item.findViewById(R.id.left_text)
        }
    }


}
