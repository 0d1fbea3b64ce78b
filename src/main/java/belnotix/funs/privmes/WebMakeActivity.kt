/*
 * Shows a bookmarks screen with the lock icon hidden, a fixed title and a back control that
 * finishes the activity. A vertical RecyclerView is bound to a BookMakesAapter built over
 * listData, with this activity passed as its item-click callback. A Weak reference to the activity
 * is handed to the screen helper and the layout manager, and it is cleared in onDestroy.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.privatewebviews.WebMakeEntity
import belnotix.funs.privmes.privatewebviews.BookMakesAapter
import belnotix.funs.privmes.utils.MyScreenUtils

class WebMakeActivity :Activity(), IRecycleItemClick {
    private lateinit var titleText: TextView
    private var weakReference: WeakReference<Activity>? = null
    private lateinit var recycleView: RecyclerView
    private lateinit var mWebMakeRecycleViewAdapter: BookMakesAapter
    private lateinit var listData: List<WebMakeEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any other use, because both the screen helper and the layout manager
        // below get the activity through it.
        weakReference = WeakReference<Activity>(this)
        MyScreenUtils.hidWidowForActivity(weakReference?.get())
        setContentView(R.layout.activity_webmakelayout)
        findViewById<View>(R.id.lockfileicon).visibility = View.GONE
        titleText = findViewById(R.id.title_name)
        titleText.text = "Bookmarks"
        findViewById<View>(R.id.title_back_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        recycleView=findViewById(R.id.bookmakereccleview)
        val layoutManager=LinearLayoutManager(weakReference?.get())
        recycleView.layoutManager=layoutManager
        listData=ArrayList()
        // Passing this makes recycleViewClickItem receive the clicked row position.
        mWebMakeRecycleViewAdapter= BookMakesAapter(listData,this)
        recycleView.adapter=mWebMakeRecycleViewAdapter
    }
    override fun onDestroy() {
        // Cleared before super.onDestroy, so any holder of this reference gets null afterwards.
        weakReference?.clear()
        super.onDestroy()
    }
    override fun recycleViewClickItem(position: Int) {

    }
}
