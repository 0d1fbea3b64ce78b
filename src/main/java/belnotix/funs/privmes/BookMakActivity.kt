/*
 * Lists saved bookmark entries from the web-make table and lets the user either open one in
 * PrivateWebViewActivity or, in edit mode, mark entries and delete them. onCreate wires the
 * title-bar controls and the list, then fills the list from a background read. Title-bar taps are
 * handled in onClick, and row taps come back from the adapter through recycleViewClickItem.
 * mAdapterList backs the adapter and mSelectData holds the marked entries, so each entity's
 * isSelect flag, mSelectData and the select-all icon must be changed together.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.privatewebviews.BookMakesAapter
import belnotix.funs.privmes.privatewebviews.WebMakeEntity
import belnotix.funs.privmes.utils.MyScreenUtils

class BookMakActivity : Activity(), View.OnClickListener, IRecycleItemClick {
    private lateinit var mAdapterList: MutableList<WebMakeEntity>
    /**
     * Holds the same entity objects that sit in mAdapterList, so the delete path can drop them
     * from the shown list with removeAll, which matches by equals.
     */
    private lateinit var mSelectData: MutableList<WebMakeEntity>
    private lateinit var mBookMakesAapter: BookMakesAapter
    /**
     * True while the icon shows noselectall, meaning the next tap on it clears every mark.
     */
    private var isSelectAll = false
    private var selectImage: ImageView? = null
    /**
     * Starts false; while true, row taps toggle marks instead of opening the page.
     */
    private var isEdit = false
    private lateinit var rightTitleText: TextView
    /**
     * Built once and reused, and its make_url extra is overwritten before each start.
     */
    private var mWebActivity: Intent? = null
    private lateinit var recycleView: RecyclerView
    private lateinit var weakReference: WeakReference<Activity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference<Activity>(this)
        MyScreenUtils.hidWidowForActivity(weakReference.get())
        setContentView(R.layout.activity_bookmas_layout)
        val titleBack = findViewById<View>(R.id.title_back_image)
        titleBack.setOnClickListener(this@BookMakActivity)
        val titleName = findViewById<TextView>(R.id.title_name)
        titleName.setText(R.string.bookmakes)
        findViewById<View>(R.id.addimages).visibility = View.GONE
        findViewById<View>(R.id.lockfileicon).visibility = View.GONE
        selectImage = findViewById<ImageView>(R.id.selectallorclean)
        if (selectImage != null) {
            selectImage!!.setOnClickListener(this)
        }
        findViewById<View>(R.id.deleteicon).setOnClickListener(this)
        recycleView = findViewById<RecyclerView>(R.id.bookmakerecycleview)
        rightTitleText = findViewById<TextView>(R.id.titleeidts)
        rightTitleText.setVisibility(View.VISIBLE)
        rightTitleText.setOnClickListener(this)
        val linearLayoutManager = LinearLayoutManager(weakReference.get())
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        recycleView.setLayoutManager(linearLayoutManager)
        mAdapterList = ArrayList()
        mSelectData = ArrayList()
        mBookMakesAapter = BookMakesAapter(mAdapterList, this)
        recycleView.setAdapter(mBookMakesAapter)
        // load saved bookmarks off the main thread, then show them on the UI thread; the pool is
        // shut down once the load is queued, so its thread ends when the load is done
        val loadPool = Executors.newFixedThreadPool(4)
        loadPool.execute {
            val allWebMakeData =
                MyDataBaseMessage.getInstance().webMakeTable.getAllWebMakeData()
            // An empty result leaves the list as created, so the screen shows no rows.
            if (allWebMakeData.size > 0) {
                runOnUiThread(Runnable {
                    mAdapterList.clear()
                    mAdapterList.addAll(allWebMakeData)
                    mBookMakesAapter.notifyDataSetChanged()
                })
            }
        }
        loadPool.shutdown()
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.title_back_image -> finish()
            R.id.deleteicon -> {
                //delete
                if (mAdapterList.size == 0) {
                    Toast.makeText(weakReference.get(), "No Data", Toast.LENGTH_SHORT).show()
                    return
                }
                if (mSelectData.size == 0) {
                    Toast.makeText(weakReference.get(), "Please select", Toast.LENGTH_SHORT).show()
                    return
                }
                val webMakeTable = MyDataBaseMessage.getInstance().webMakeTable
                // The table runs on the UI thread here, and the in-memory list changes only when
                // it reports at least one deleted row; on zero, the marks and list stay as they
                // were.
                val deletedCount = webMakeTable.deleteWebMakeForList(mSelectData)
                if (deletedCount > 0) {
                    Toast.makeText(weakReference.get(), "Delete Success", Toast.LENGTH_SHORT).show()
                    mAdapterList.removeAll(mSelectData)
                    mSelectData.clear()
                    mBookMakesAapter.notifyDataSetChanged()
                }
            }

            // Only swaps the mode flag and the label between title_over and title_edits; the marks
            // made so far are kept.
            R.id.titleeidts -> if (isEdit) {
                isEdit = false
                rightTitleText.setText(R.string.title_edits)
            } else {
                isEdit = true
                rightTitleText.setText(R.string.title_over)
            }

            // Select-all sets every entity's flag and copies the whole list into mSelectData,
            // while clear unsets every flag and empties mSelectData.
            R.id.selectallorclean -> if (isSelectAll) {
                //clean
                selectImage!!.setImageResource(R.mipmap.selectall)
                isSelectAll = false
                for (webHistoryEntity in mAdapterList) {
                    webHistoryEntity.isSelect = false
                }
                mBookMakesAapter.notifyDataSetChanged()
                mSelectData.clear()
            } else {
                //select
                isSelectAll = true
                selectImage!!.setImageResource(R.mipmap.noselectall)
                for (webHistoryEntity in mAdapterList) {
                    webHistoryEntity.isSelect = true
                }
                mBookMakesAapter.notifyDataSetChanged()
                // Clearing first keeps entries that were already marked from going in twice: with
                // 3 rows and 1 marked, mSelectData ends with 3 entries, not 4.
                mSelectData.clear()
                mSelectData.addAll(mAdapterList)
            }
        }
    }

    override fun recycleViewClickItem(position: Int) {
        val webMakeEntity = mAdapterList.get(position)
        if (isEdit) {
            // Finds the first entry whose webUrl equals the tapped one's and sets its flag to the
            // opposite of the tapped entity's flag, while mSelectData is changed with the tapped
            // entity itself.
            for (webHistoryEntity in mAdapterList) {
                if (webMakeEntity.webUrl == webHistoryEntity.webUrl) {
                    if (webMakeEntity.isSelect()) {
                        //cancel
                        webHistoryEntity.setSelect(false)
                        mSelectData.remove(webMakeEntity)
                    } else {
                        //select
                        webHistoryEntity.setSelect(true)
                        mSelectData.add(webMakeEntity)
                    }
                    break
                }
            }
            mBookMakesAapter.notifyDataSetChanged()
            // Keeps the select-all icon in step with the marks. With 4 rows and 3 marked, marking
            // the fourth makes both sizes 4, so isSelectAll turns true; unmarking one drops
            // mSelectData to 3 and the icon returns to selectall.
            if (mSelectData.size > 0) {
                if (mAdapterList.size == mSelectData.size) {
                    isSelectAll = true
                    selectImage!!.setImageResource(R.mipmap.noselectall)
                } else {
                    selectImage!!.setImageResource(R.mipmap.selectall)
                    isSelectAll = false
                }
            } else {
                selectImage!!.setImageResource(R.mipmap.selectall)
                isSelectAll = false
            }
            return
        }
        // Outside edit mode a tap opens the entry's URL in the web screen and closes this one.
        if (mWebActivity == null) {
            mWebActivity = Intent(weakReference.get(), PrivateWebViewActivity::class.java)
        }
        mWebActivity!!.putExtra("make_url", webMakeEntity.webUrl)
        startActivity(mWebActivity)
        finish()
    }
}
