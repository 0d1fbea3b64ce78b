/*
 * Lists the files of one category, chosen by an int extra, either from the app's private-file
 * table or from the media store, and moves files between the two. Both sources fill listData, the
 * same list the adapter holds, in showFileList, which also sets isAddModle and the shared
 * isEditModle property. With the phone's files shown, the lock button moves each selected file
 * with moveFileForFilePath, records its old and new paths, inserts the rows and goes back to the
 * vault listing. With vault files shown, the delete button opens a dialog whose yes answer,
 * through deleteBack, restores the selected files and drops their rows.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.lang.ref.WeakReference
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IDeleteBack
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.prvatefilemanager.COLUMN_DISPLAYNAME
import belnotix.funs.privmes.prvatefilemanager.COLUMN_PATH
import belnotix.funs.privmes.prvatefilemanager.PrivateClassFileAdapter
import belnotix.funs.privmes.prvatefilemanager.PrivateDeleteFileDialog
import belnotix.funs.privmes.prvatefilemanager.PrivateFileEntity
import belnotix.funs.privmes.prvatefilemanager.PrivateImageVideoFileAdapter
import belnotix.funs.privmes.prvatefilemanager.byteToKbData
import belnotix.funs.privmes.prvatefilemanager.getFileItemUriForType
import belnotix.funs.privmes.prvatefilemanager.imagetype
import belnotix.funs.privmes.prvatefilemanager.isEditModle
import belnotix.funs.privmes.prvatefilemanager.moveFileForFilePath
import belnotix.funs.privmes.prvatefilemanager.openSelectFileForPath
import belnotix.funs.privmes.prvatefilemanager.querySelectData
import belnotix.funs.privmes.prvatefilemanager.restoreFileForOldPath
import belnotix.funs.privmes.prvatefilemanager.videotype
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.intentclasskey

class PrivateFileClassItemFileList : Activity(), View.OnClickListener, IRecycleItemClick, IDeleteBack {
  private lateinit var mSelectImage: ImageView
  private lateinit var recycleView: RecyclerView
  private lateinit var noDataText: TextView
  /**
   * Created once in onCreate and handed to the adapter, so it is only cleared and refilled, never
   * replaced; the adapters learn of changes through notifyDataSetChanged.
   */
  private var listData: MutableList<PrivateFileEntity>? = null
  private var mAdapter: PrivateClassFileAdapter? = null
  private lateinit var textView: TextView
  private lateinit var weakReference: WeakReference<Activity?>
  private lateinit var rightTitleText: TextView
  /**
   * Category index from the intent, which picks the title, layout and media query and is passed to
   * every move, restore and table lookup.
   */
  private var classType = 0
  // True while the phone's files are listed for hiding, false while the vault's files are.
  private var isAddModle = false
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    weakReference = WeakReference(this)
    MyScreenUtils.hidWidowForActivity(weakReference.get())
    setContentView(R.layout.activity_privatelist)
    // A missing category closes the screen before any view is looked up, because classType later
    // indexes the title array.
    if (-1 == intent.getIntExtra(intentclasskey, -1)) {
      finish()
      return
    }
    noDataText = findViewById(R.id.nodatetext)
    textView = findViewById(R.id.title_name)
    classType = intent.getIntExtra(intentclasskey, -1)
    // The type (0 to 5) indexes the names in the order of the main file manager's tiles.
    textView.setText(
      intArrayOf(
        R.string.classfiletype_image, R.string.classfiletype_video, R.string.classfiletype_audio,
        R.string.classfiletype_document, R.string.classfiletype_apks, R.string.classfiletype_zip
      )[classType]
    )
    mSelectImage = findViewById(R.id.selectallorclean)
    rightTitleText = findViewById(R.id.titleeidts)
    rightTitleText.visibility = View.VISIBLE
    for (id in intArrayOf(
      R.id.title_back_image, R.id.titleeidts, R.id.addimages, R.id.lockfileicon,
      R.id.selectallorclean, R.id.deleteicon
    )) {
      findViewById<View>(id).setOnClickListener(this)
    }
    recycleView = findViewById(R.id.privatelist_recycleview)
    listData = ArrayList()
    // Images and videos show in a three-column grid; other types show in a single-column list, and
    // only that case keeps its adapter in mAdapter.
    if (imagetype == classType || videotype == classType) {
      recycleView.layoutManager = GridLayoutManager(weakReference.get(), 3)
      recycleView.adapter = PrivateImageVideoFileAdapter(this, listData!!)
    } else {
      recycleView.layoutManager = LinearLayoutManager(weakReference.get())
      mAdapter = PrivateClassFileAdapter(this, listData!!, classType)
      recycleView.adapter = mAdapter
    }
    // The screen opens on the vault's files, out of edit mode.
    showFileList(false)
  }

  /**
   * Lists the vault's files of this category, or the phone's ones from the media store in edit
   * mode, so that taps select them for hiding.
   */
  private fun showFileList(fromPhone: Boolean) {
    // The phone listing always starts in edit mode so that taps select files, while the vault
    // listing starts out of it.
    isAddModle = fromPhone
    isEditModle = fromPhone
    // The title text and select-all icon go back to their starting state because the list is being
    // rebuilt.
    rightTitleText.setText(R.string.title_edits)
    mSelectImage.setImageResource(R.mipmap.selectall)
    listData!!.clear()
    if (fromPhone) {
      // Column order must match COLUMN_PATH (1) and COLUMN_DISPLAYNAME (4).
      val projection = arrayOf(
        MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.Files.FileColumns.DISPLAY_NAME
      )
      // A null cursor leaves the list empty; use closes the cursor after the loop.
      contentResolver.query(
        getFileItemUriForType(classType)!!, projection, querySelectData(classType), null, null
      )?.use { cursor ->
        while (cursor.moveToNext()) {
          listData!!.add(PrivateFileEntity().apply {
            fileName = cursor.getString(COLUMN_DISPLAYNAME)
            fileAbsPath = cursor.getString(COLUMN_PATH)
            fileType = classType
          })
        }
      }
    } else {
      listData!!.addAll(
        MyDataBaseMessage.getInstance().getPrivateFileTable().getAllPrivateFileDataForType(classType)
      )
    }
    // The size is read from the file on disk for both sources; File.length gives 0 for a file that
    // does not exist.
    for (entity in listData!!) entity.fileSize = byteToKbData(File(entity.fileAbsPath).length())
    noDataText.visibility = if (listData!!.isEmpty()) View.VISIBLE else View.GONE
    recycleView.adapter!!.notifyDataSetChanged()
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.title_back_image -> finish()
      R.id.addimages -> showFileList(true)
      // Edit mode decides what a tap on a vault file does: select it when on, open it when off.
      R.id.titleeidts -> if (!isAddModle) {
        isEditModle = !isEditModle
        rightTitleText.setText(if (isEditModle) R.string.title_over else R.string.title_edits)
        recycleView.adapter!!.notifyDataSetChanged()
      }
      // Selects all while any file is unselected, otherwise clears them all.
      R.id.selectallorclean -> if (isEditModle) {
        // Example: with three files of which one is unselected, selectAll is true, so all three
        // become selected and the icon turns to noselectall; a second tap finds none unselected
        // and clears all three.
        val selectAll = listData!!.any { !it.isSelectImage }
        for (entity in listData!!) entity.isSelectImage = selectAll
        mSelectImage.setImageResource(if (selectAll) R.mipmap.noselectall else R.mipmap.selectall)
        recycleView.adapter!!.notifyDataSetChanged()
      }
      // Only the phone listing hides files; in the vault listing this button does nothing.
      R.id.lockfileicon -> if (isAddModle) {
        val needAddList = ArrayList<PrivateFileEntity>()
        for (entity in listData!!.filter { it.isSelectImage }) {
          val newFilePath = moveFileForFilePath(entity.fileAbsPath!!, classType)
          // "" means the file was not moved, so it gets no row.
          if (newFilePath.isNotEmpty()) {
            // The old path is kept so that deleteBack can put the file back later.
            entity.oldeFilePath = entity.fileAbsPath
            entity.fileAbsPath = newFilePath
            needAddList.add(entity)
          }
        }
        // All moved files are written in one call, and the screen then returns to the vault
        // listing, which leaves add mode.
        MyDataBaseMessage.getInstance().getPrivateFileTable().insertOnePrivateFileData(needAddList)
        showFileList(false)
      }
      // Restoring is offered only in the vault listing and only when at least one file is
      // selected.
      R.id.deleteicon -> if (!isAddModle && listData!!.any { it.isSelectImage }) {
        PrivateDeleteFileDialog(this, this).show()
      }
    }
  }

  override fun recycleViewClickItem(position: Int) {
    // The position indexes listData directly, so the adapter's item order must match the list.
    val entity = listData!![position]
    if (isEditModle) {
      entity.isSelectImage = !entity.isSelectImage
      recycleView.adapter!!.notifyDataSetChanged()
    } else if (imagetype == classType || videotype == classType) {
      // ShowImage shows the "images" path as a picture, else plays the "videos" path.
      val extraName = if (imagetype == classType) "images" else "videos"
      startActivity(
        Intent(weakReference.get(), ShowImage::class.java).putExtra(extraName, entity.fileAbsPath)
      )
    } else {
      // Other categories are handed to openSelectFileForPath with the file's current vault path.
      openSelectFileForPath(this, entity.fileAbsPath)
    }
  }

  // Yes puts each selected vault file back at its old path and drops its row; a file that could not
  // be put back keeps its row.
  override fun deleteBack(isDelete: Boolean) {
    if (isDelete) {
      // Selection is stored on the entities, so the filter picks what the user ticked before the
      // dialog opened.
      val selectData = listData!!.filter { it.isSelectImage }
      val restoredList = ArrayList<PrivateFileEntity>()
      for (entity in selectData) {
        // oldeFilePath must be set on each vault row, as it was when the file was hidden; a false
        // result keeps the entity out of restoredList.
        if (restoreFileForOldPath(entity.oldeFilePath!!, File(entity.fileAbsPath), classType)) {
          restoredList.add(entity)
        }
      }
      MyDataBaseMessage.getInstance().getPrivateFileTable().deletePrivateFileForList(restoredList)
      // Reloading from the table drops the restored files from the screen.
      showFileList(false)
    }
  }
}
