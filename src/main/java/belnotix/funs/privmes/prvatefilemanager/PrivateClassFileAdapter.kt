/*
 * Binds PrivateFileEntity rows for one file category into list items. The category code given at
 * construction picks the icon and decides which entity fields fill the two detail text views.
 * Every item view uses the adapter as its click listener: onBindViewHolder stores the row position
 * in the view's tag, and onClick passes that tag to IRecycleItemClick. The select marker follows
 * the shared isEditModle flag and each entity's isSelectImage, so callers change those and rebind
 * the rows.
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

class PrivateClassFileAdapter(clickBack:IRecycleItemClick,private var listData:MutableList<PrivateFileEntity>,imageType:Int): RecyclerView.Adapter<PrivateClassFileAdapter.PrivateViewHolder>(), View.OnClickListener {
    private var   mIRecycleItemClick:IRecycleItemClick
    /**
     * Starts as audiotype, but init replaces it with imageType, so the constructor argument always
     * decides the branch taken in onBindViewHolder.
     */
    private var   resourceType=audiotype
    init {
        this.mIRecycleItemClick=clickBack
        this.resourceType=imageType
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivateViewHolder {
        val introduceView=LayoutInflater.from(parent.context).inflate(R.layout.recycleview_file_item,null)
        // All rows share this one listener; the row clicked is known only from the tag set in
        // onBindViewHolder.
        introduceView.setOnClickListener(this)
        return PrivateViewHolder(introduceView)
    }

    override fun onBindViewHolder(holder: PrivateViewHolder, position: Int) {
        val entity=listData[position]
        holder.fileName.text = entity.fileName
        // Audio rows show size and play time. Document, apk and zip rows put the update time in
        // the fileSize view and the size in the playerTime view. If resourceType matches none of
        // the four codes, the icon and both detail views keep whatever they held before.
        if (audiotype==resourceType){
            holder.leftTypeImage.setImageResource(R.mipmap.audiodeficon)
            holder.fileSize.text = entity.fileSize
            holder.playerTime.text=entity.playerTime
        }else if (doucmenttype==resourceType){
            holder.leftTypeImage.setImageResource(R.mipmap.docdeficon)
            holder.fileSize.text = entity.fileUpdateTime
            holder.playerTime.text= entity.fileSize
        }else if (apktype==resourceType){
            holder.leftTypeImage.setImageResource(R.mipmap.apkdeficon)
            holder.fileSize.text = entity.fileUpdateTime
            holder.playerTime.text= entity.fileSize
        }else if (ziptype==resourceType){
            holder.leftTypeImage.setImageResource(R.mipmap.zipdeficon)
            holder.fileSize.text = entity.fileUpdateTime
            holder.playerTime.text= entity.fileSize
        }
        // The marker is VISIBLE only when edit mode is on and this entity is selected; otherwise
        // it is INVISIBLE, so it still keeps its space.
        if (isEditModle){
            holder.selectImage.visibility=View.VISIBLE
            if (entity.isSelectImage==true){
                holder.selectImage.visibility=View.VISIBLE
            }else{
                holder.selectImage.visibility=View.INVISIBLE
            }
        }else{
            holder.selectImage.visibility=View.INVISIBLE
        }
        // The tag is the position at bind time. Rows must be rebound after inserts or removals, or
        // clicks report stale indexes into listData.
        holder.itemView.tag=position
    }

    override fun getItemCount(): Int {
        return listData.size
    }
    override fun onClick(v: View?) {
        if (mIRecycleItemClick!=null){
            mIRecycleItemClick.recycleViewClickItem(v?.tag as Int)
        }
    }
    inner class PrivateViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val leftTypeImage=itemView.findViewById<ImageView>(R.id.left_typeview)
        val fileName=itemView.findViewById<TextView>(R.id.titletext)
        val fileSize=itemView.findViewById<TextView>(R.id.filesizes)
        val playerTime=itemView.findViewById<TextView>(R.id.player_time)
        val selectImage=itemView.findViewById<ImageView>(R.id.end_selecticon)
    }
}
