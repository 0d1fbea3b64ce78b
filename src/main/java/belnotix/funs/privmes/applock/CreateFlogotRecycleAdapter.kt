/*
 * Shows a list of strings in a RecyclerView and reports which row was tapped. Every row is
 * inflated from flow_recycle_item with this adapter as its click listener; binding writes the text
 * and stores the row position in the view's tag, and onClick reads that tag back and hands it to
 * the IRecycleItemClick callback.
 */
package belnotix.funs.privmes.applock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

class CreateFlogotRecycleAdapter(adapterList: List<String>, itemClick: IRecycleItemClick) :
    RecyclerView.Adapter<CreateFlogotRecycleAdapter.FlogotViewHolder>(), View.OnClickListener {

    private var mAdapterList: List<String> = adapterList
    private var mItemclick: IRecycleItemClick = itemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlogotViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.flow_recycle_item, null)
        inflate.setOnClickListener(this)
        return FlogotViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: FlogotViewHolder, position: Int) {
        val adapterData = mAdapterList[position]
        holder.showText.text = adapterData
        // The tag is rewritten on every bind because row views are recycled, so a reused view
        // reports its current position rather than an older one.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int = mAdapterList.size

    override fun onClick(v: View?) {
        // The tag is always an Int here, because onBindViewHolder sets it before a bound row can
        // be tapped.
        mItemclick.recycleViewClickItem(v!!.tag as Int)
    }

    inner class FlogotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val showText: TextView = itemView.findViewById(R.id.textView)
    }
}
