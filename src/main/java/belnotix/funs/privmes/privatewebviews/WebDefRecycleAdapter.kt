/*
 * Shows the default site list as two kinds of rows, chosen per row by the entity's
 * recycleItemType: a title row when the type equals recycleItemTitle, and a site row for any other
 * value. Only site rows get the adapter as their click listener and carry their position in the
 * view tag, so taps on titles report nothing. A site tap passes the position to the
 * IRecycleItemClick callback, which indexes the same list.
 */
package belnotix.funs.privmes.privatewebviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

/**
 * The default site grid: section title rows, and site rows that report their position on click.
 */
class WebDefRecycleAdapter(adapterList: List<WebDefEntity>, itemClick: IRecycleItemClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var mAdapterList: List<WebDefEntity> = adapterList
    private var mItemClick: IRecycleItemClick = itemClick

    /**
     * The entity's type is passed through unchanged as the view type, so onCreateViewHolder gets 0
     * for a title and, with the entity's default of 1, a site row.
     */
    override fun getItemViewType(position: Int): Int = mAdapterList[position].recycleItemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (recycleItemTitle == viewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pattern_title_item, null)
            return TitleHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.webdef_item_layout, null)
        view.setOnClickListener(this)
        return SiteHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entity = mAdapterList[position]
        // The holder class, not the entity, picks which fields are bound; both come from the same
        // getItemViewType value.
        if (holder is TitleHolder) {
            holder.titleText.text = entity.titleName
        } else if (holder is SiteHolder) {
            holder.iconImage.setImageResource(entity.urlIcon)
            holder.nameText.text = entity.webTextName
            // This is set again on each bind, since a recycled site row may have shown another
            // position before.
            holder.itemView.tag = position
        }
    }

    override fun getItemCount(): Int = mAdapterList.size

    override fun onClick(v: View?) {
        mItemClick.recycleViewClickItem(v!!.tag as Int)
    }

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.left_text)
    }

    inner class SiteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.webdef_icon)
        val nameText: TextView = itemView.findViewById(R.id.webdef_name)
    }
}
