/*
 * Renders category tiles. Each row takes its image, background and label from resource ids stored
 * in the entity, and shows fileNumberSize as a count. As in the other adapters, each item view's
 * tag holds its bound position, and the single onClick handler passes that position to
 * IRecycleItemClick.
 */
package belnotix.funs.privmes.prvatefilemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick

class PrivateFileSafeMainRecycleViewAdapter(list:MutableList<PrivateFileEntity>,recycleItem:IRecycleItemClick): RecyclerView.Adapter<PrivateFileSafeMainRecycleViewAdapter.PrivateFileHolderview>(),View.OnClickListener {
    private var mAdapterList=list
    private var mRecycleClick:IRecycleItemClick?=recycleItem
    override fun onBindViewHolder(holder: PrivateFileHolderview, position: Int) {
        val data=mAdapterList[position]
        // titleResourceId and bottomResourceId default to 0 and go straight to the view setters
        // without checks, so callers must fill them before binding.
        holder.imageView.setImageResource(data.titleResourceId)
        holder.layoutView.setBackgroundResource(data.bottomResourceId)
        // fileClassNmae is used as a string resource id through setText(Int). When it is null the
        // label is left untouched, so a recycled holder keeps the previous row's text.
        data.fileClassNmae?.let { holder.leftTypeText.setText(it) }
        holder.rightTextNumber.text=data.fileNumberSize.toString()
        holder.itemView.tag=position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivateFileHolderview {
        val mLayoutView=LayoutInflater.from(parent.context).inflate(R.layout.privatefile_item_layout,null)
        mLayoutView.setOnClickListener(this)
        return PrivateFileHolderview(mLayoutView)
    }

    override fun getItemCount(): Int {
        return mAdapterList.size
    }

    override fun onClick(v: View?) {
      if (mRecycleClick!=null){
          mRecycleClick!!.recycleViewClickItem(v?.tag as Int)
      }
    }
    inner class PrivateFileHolderview(itemView: View): RecyclerView.ViewHolder(itemView){
        val imageView=itemView.findViewById<ImageView>(R.id.soft_image)
        val layoutView  =itemView.findViewById<View>(R.id.bottom_views)
        val leftTypeText  =itemView.findViewById<TextView>(R.id.left_text)
        val rightTextNumber  =itemView.findViewById<TextView>(R.id.text_numbers)
    }
}
