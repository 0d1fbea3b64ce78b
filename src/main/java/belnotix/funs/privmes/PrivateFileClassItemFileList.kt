package belnotix.funs.privmes

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import belnotix.funs.privmes.prvatefilemanager.PrivateClassFileAdapter
import belnotix.funs.privmes.prvatefilemanager.PrivateFileEntity
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.intentclasskey

/**
 * Lists the private files of one category picked on the main file manager screen.
 */
class PrivateFileClassItemFileList : Activity() {
  private lateinit var mSelectImage: ImageView
  private lateinit var recycleView: RecyclerView
  private lateinit var noDataText: TextView
  private var listData: MutableList<PrivateFileEntity>? = null
  private var mAdapter: PrivateClassFileAdapter? = null
  private lateinit var textView: TextView
  private lateinit var weakReference: WeakReference<Activity?>
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    weakReference = WeakReference(this)
    MyScreenUtils.hidWidowForActivity(weakReference.get())
    setContentView(R.layout.activity_privatelist)
    // The class key extra is required; without it the list has no category to show and the screen
    // closes at once.
    if (-1 == intent.getIntExtra(intentclasskey, -1)) {
      finish()
      return
    }
    // These lookups run only after the check above, so a screen closed early never touches them.
    noDataText = findViewById(R.id.nodatetext)
    textView = findViewById(R.id.title_name)
  }
}
