/*
 * Binds bookmark entities to RecyclerView rows, each showing the entity's address and a select
 * mark that follows its selected flag. The adapter itself is the click listener of every row.
 * Binding stores the row's position in the view tag, and a click reads that tag back and hands the
 * position to the IRecycleItemClick callback, which decides what the tap does.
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
 * Bookmark rows: the address and a select mark that shows while the bookmark is selected.
 */
class BookMakesAapter(adapterList: List<WebMakeEntity>, itemClick: IRecycleItemClick) :
    RecyclerView.Adapter<BookMakesAapter.BookMakeHolder>(), View.OnClickListener {

    private var mAdapterList: List<WebMakeEntity> = adapterList
    private var mItemClick: IRecycleItemClick = itemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookMakeHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.bookmake_item_layout, null)
        // One listener serves all rows, and rows are told apart only by the tag set in
        // onBindViewHolder.
        inflate.setOnClickListener(this)
        return BookMakeHolder(inflate)
    }

    override fun onBindViewHolder(holder: BookMakeHolder, position: Int) {
        val entity = mAdapterList[position]
        holder.urlText.text = entity.webUrl
        // INVISIBLE rather than GONE keeps the mark's space in the row's layout while it is
        // hidden.
        holder.selectImage.visibility = if (entity.isSelect) View.VISIBLE else View.INVISIBLE
        // This is set again on every bind because holders are recycled; without it a reused row
        // would report the position it held before.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int = mAdapterList.size

    override fun onClick(v: View?) {
        mItemClick.recycleViewClickItem(v!!.tag as Int)
    }

    inner class BookMakeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val urlText: TextView = itemView.findViewById(R.id.bookmake_url)
        val selectImage: ImageView = itemView.findViewById(R.id.bookmake_select)
    }
}
