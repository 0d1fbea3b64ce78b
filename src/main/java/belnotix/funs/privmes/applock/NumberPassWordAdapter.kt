/*
 * Makes one row per NumberEntity from recycle_number_layout and reports taps by position through
 * IRecycleItemClick. The entities' fields are never read here; only the list's size decides how
 * many rows appear. Every row gets this adapter as its click listener, and onClick relies on the
 * position stored in the row's tag during binding.
 */
package belnotix.funs.privmes.applock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

class NumberPassWordAdapter(listData: List<NumberEntity>, itemClick: IRecycleItemClick) :
    RecyclerView.Adapter<NumberPassWordAdapter.NumberPdHolderView>(), View.OnClickListener {

    /**
     * Only this list's size is used, through getItemCount.
     */
    private var mListData: List<NumberEntity> = listData

    private var mItemClick: IRecycleItemClick = itemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberPdHolderView {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_number_layout, null)
        inflate.setOnClickListener(this)
        return NumberPdHolderView(inflate)
    }

    override fun getItemCount(): Int = mListData.size

    override fun onClick(v: View?) {
        // Both the non-null assertion and the Int cast depend on onBindViewHolder having written
        // the position into the tag.
        mItemClick.recycleViewClickItem(v!!.tag as Int)
    }

    /**
     * Binds only the row's position, as its tag, so every row shows only what the layout itself
     * contains.
     */
    override fun onBindViewHolder(holder: NumberPdHolderView, position: Int) {
        holder.itemView.tag = position
    }

    inner class NumberPdHolderView(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }
}
