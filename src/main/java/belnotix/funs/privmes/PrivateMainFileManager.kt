/*
 * Shows the vault's six file categories as a two-column grid, each tile with the number of hidden
 * files of its type, and opens the category list when a tile is tapped. onCreate builds the six
 * entries on a worker thread and adds them on the UI thread, which then starts the first count
 * load. updateNumberData reads each type's count from the private-file table on another worker
 * thread, writes it into the entry and refreshes the adapter on the UI thread; onResume repeats
 * this once the entries exist. Entries are looked up by their type constant as the list index, so
 * position i must hold type i.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.prvatefilemanager.PrivateFileEntity
import belnotix.funs.privmes.prvatefilemanager.PrivateFileSafeMainRecycleViewAdapter
import belnotix.funs.privmes.prvatefilemanager.apktype
import belnotix.funs.privmes.prvatefilemanager.audiotype
import belnotix.funs.privmes.prvatefilemanager.doucmenttype
import belnotix.funs.privmes.prvatefilemanager.imagetype
import belnotix.funs.privmes.prvatefilemanager.videotype
import belnotix.funs.privmes.prvatefilemanager.ziptype
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.intentclasskey

class PrivateMainFileManager : Activity(), OnClickListener, IRecycleItemClick {
  lateinit var weakReference: WeakReference<Activity>
  lateinit var mPrivateFileSafeMainRecycleViewAdapter: PrivateFileSafeMainRecycleViewAdapter
  /**
   * Held by the adapter; once loaded, each position equals the type constant of its entry, which
   * updateNumberData relies on.
   */
  lateinit var mAdapterList: MutableList<PrivateFileEntity>
  private lateinit var mTitleText: TextView
  private lateinit var mRecycleView: RecyclerView
  /**
   * One intent is reused for every tap, with putExtra overwriting the category each time.
   */
  var mItemImageClassIntent: Intent? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    weakReference = WeakReference(this)
    mItemImageClassIntent = Intent(weakReference.get(), PrivateFileClassItemFileList::class.java)
    MyScreenUtils.hidWidowForActivity(
      weakReference.get()
    )
    setContentView(R.layout.activity_privatefile_layout)
    mTitleText = findViewById(R.id.title_name)
    findViewById<View>(R.id.title_back_image).setOnClickListener(this)
    mTitleText.setText(R.string.private_filetext)
    mRecycleView = findViewById(R.id.privatefile_recycleview)
    mAdapterList = ArrayList()
    mPrivateFileSafeMainRecycleViewAdapter = PrivateFileSafeMainRecycleViewAdapter(
      mAdapterList,
      this
    )
    val mGridlayoutmanager = GridLayoutManager(weakReference.get(), 2)
    mRecycleView.setAdapter(mPrivateFileSafeMainRecycleViewAdapter)
    mRecycleView.setLayoutManager(mGridlayoutmanager)
    // Build the six file category entries in the background, then load their counts
    val mThreadPool = Executors.newFixedThreadPool(4)
    mThreadPool.execute(Runnable {
      val mResourceImageData = intArrayOf(
        R.mipmap.fileimage, R.mipmap.filevideo,
        R.mipmap.fileaudio,
        R.mipmap.filedoc,
        R.mipmap.fileapk,
        R.mipmap.filezip
      )
      val mResourceNameData = intArrayOf(
        R.string.classfiletype_image,
        R.string.classfiletype_video,
        R.string.classfiletype_audio,
        R.string.classfiletype_document,
        R.string.classfiletype_apks,
        R.string.classfiletype_zip
      )
      val mBgResourceData = intArrayOf(
        R.drawable.privateimage_bg,
        R.drawable.privatevideo_bg,
        R.drawable.privateaudio_bg,
        R.drawable.privatefiles_bg,
        R.drawable.privateapk_bg,
        R.drawable.privatezip_bg
      )
      // The four arrays pair up by index, and fileType must list the constants in the order of
      // their values, since entries are later fetched with get(type).
      val fileType =
        intArrayOf(imagetype, videotype, audiotype, doucmenttype, apktype, ziptype)
      val mEntityList = ArrayList<PrivateFileEntity>()
      for (i in mResourceImageData.indices) {
        val mTitleResourceId = mResourceImageData[i]
        val mPrivateFileEntity = PrivateFileEntity()
        mPrivateFileEntity.titleResourceId = mTitleResourceId
        mPrivateFileEntity.fileClassNmae = mResourceNameData[i]
        mPrivateFileEntity.bottomResourceId = mBgResourceData[i]
        mPrivateFileEntity.fileType = fileType[i]
        mEntityList.add(mPrivateFileEntity)
      }
      // mAdapterList, which the adapter holds, gets all six entries at once on the UI thread, so
      // the adapter and onResume never see it part filled.
      runOnUiThread(Runnable {
        mAdapterList.addAll(mEntityList)
        mPrivateFileSafeMainRecycleViewAdapter.notifyDataSetChanged()
        updateNumberData()
      })
    })
    // shutdown lets the queued task run to its end and then lets the pool's thread finish.
    mThreadPool.shutdown()
  }

  /**
   * Fills in the per-type counts off the UI thread; all six entries must be present, because it
   * indexes the list by type.
   */
  fun updateNumberData() {
    // Each call gets its own pool, shut down once its one task is queued so its thread ends.
    val mThreadPool = Executors.newFixedThreadPool(3)
    mThreadPool.execute(Runnable {
      // Each type constant is used as the list index of its own tile.
      var mPrivateFileEntity: PrivateFileEntity = mAdapterList.get(imagetype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance().getPrivateFileTable()
          .getAllPrivateFileDataForTypeSize(imagetype)
      )
      mPrivateFileEntity = mAdapterList.get(videotype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance()
          .getPrivateFileTable().getAllPrivateFileDataForTypeSize(videotype)
      )
      mPrivateFileEntity = mAdapterList.get(audiotype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance()
          .getPrivateFileTable().getAllPrivateFileDataForTypeSize(audiotype)
      )
      mPrivateFileEntity = mAdapterList.get(doucmenttype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance()
          .getPrivateFileTable().getAllPrivateFileDataForTypeSize(doucmenttype)
      )
      mPrivateFileEntity = mAdapterList.get(apktype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance()
          .getPrivateFileTable().getAllPrivateFileDataForTypeSize(apktype)
      )
      mPrivateFileEntity = mAdapterList.get(ziptype)
      mPrivateFileEntity.fileNumberSize = (
        MyDataBaseMessage.getInstance()
          .getPrivateFileTable().getAllPrivateFileDataForTypeSize(ziptype)
      )
      // The counts were set on the worker thread; the adapter is told on the UI thread so that the
      // tiles redraw.
      runOnUiThread(Runnable { mPrivateFileSafeMainRecycleViewAdapter.notifyDataSetChanged() })
    })
    mThreadPool.shutdown()
  }

  override fun onResume() {
    super.onResume()
    // The first count load comes from onCreate; onResume refreshes only once the list has been
    // filled (all six entries arrive together on this thread), since indexing an empty list would
    // throw.
    if (mAdapterList.size > 0) {
      updateNumberData()
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.title_back_image -> finish()
    }
  }

  override fun recycleViewClickItem(position: Int) {
    // The tapped entry's type goes out as the intentclasskey extra, which the list screen needs,
    // since it finishes when that extra is -1.
    val mPrivateFileEntity: PrivateFileEntity = mAdapterList.get(position)
    mItemImageClassIntent!!.putExtra(intentclasskey, mPrivateFileEntity.fileType)
    startActivity(mItemImageClassIntent)
  }
}
