/*
 * Shows image and video files as thumbnail tiles. Glide loads each entity's fileAbsPath into the
 * tile, and a select marker overlays the tile in edit mode. Clicks take the same path as in the
 * other adapters: the tag holds the bound position, and onClick hands it to IRecycleItemClick.
 */
package belnotix.funs.privmes.prvatefilemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.utils.myapplications

class PrivateImageVideoFileAdapter(clickBack:IRecycleItemClick,listData:MutableList<PrivateFileEntity>):
    RecyclerView.Adapter<PrivateImageVideoFileAdapter.ImageFileHolderView>(),View.OnClickListener {
    private var mIRecycleItemClick:IRecycleItemClick?= clickBack
    private var  mAdapterList=listData
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageFileHolderView {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.videoimage_item,null)
        view.setOnClickListener(this)

        return ImageFileHolderView(view)
    }

    override fun onBindViewHolder(holder: ImageFileHolderView, position: Int) {
        val data=mAdapterList[position]
        // The load is tied to the context in myapplications rather than to this list's view. That
        // value is force-unwrapped, so it must be set before the first bind.
        Glide.with(myapplications!!).load(data.fileAbsPath).into(holder.showImage)
        // The marker ends up VISIBLE only when isEditModle is true and data.isSelectImage is true;
        // in every other case it is INVISIBLE.
        if (isEditModle){
            holder.selectImage.visibility=View.VISIBLE
            if (data.isSelectImage){
                holder.selectImage.visibility=View.VISIBLE
            }else{
                holder.selectImage.visibility=View.INVISIBLE
            }
        }else{
            holder.selectImage.visibility=View.INVISIBLE
        }
       // The position is read back in onClick, so the list must be rebound after any change to
       // mAdapterList for clicks to map to the right entity.
       holder.itemView.tag=position
    }

    override fun getItemCount(): Int {
        return mAdapterList.size
    }

    override fun onClick(v: View?) {
        if (mIRecycleItemClick!=null){
            mIRecycleItemClick!!.recycleViewClickItem(v?.tag as Int)
        }
    }
    inner class ImageFileHolderView(itemView: View): RecyclerView.ViewHolder(itemView){
        val showImage=itemView.findViewById<ImageView>(R.id.videoimage)
        val selectImage=itemView.findViewById<ImageView>(R.id.imageselect)
    }
}
