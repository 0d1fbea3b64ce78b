/*
 * Previews a lock screen over a chosen background and, once the user confirms, stores that
 * background's resource id. onCreate and onNewIntent read the same two extras: the lock type,
 * which defaults to IMAGEPD, and the background id. A background id of -1 closes the screen before
 * anything is drawn. Otherwise the background is applied to the root view, and either the image
 * pattern view or the number keypad is shown with its matching title while the other pair is
 * hidden. The set button saves the id from the latest intent through AppShearData, shows a toast
 * and finishes; back and cancel only finish.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.Toast
import java.lang.ref.WeakReference
import belnotix.funs.privmes.applock.widgetview.NumberKeyDoView
import belnotix.funs.privmes.applock.widgetview.setBgResourceForView
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.IMAGEPD
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.createpassworddata
import belnotix.funs.privmes.utils.selectBgResourceId

class PatternPreviewActivity : Activity(), OnClickListener {
  private lateinit var mRootView: View
  /**
   * Background resource id from the latest intent; -1 means none was passed, and both entry points
   * finish on it before it can be saved.
   */
  private var mresourceid = -1
  private lateinit var inputPassWordView: ImageLockPatternPasswordView
  private lateinit var weakReference: WeakReference<Activity?>
  private lateinit var numberTitleView: View
  private lateinit var imageTitleView: View
  private lateinit var numberView: View
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    weakReference = WeakReference(this)
    MyScreenUtils.hidWidowForActivity(weakReference.get())
    setContentView(R.layout.actviity_patternlayout)
    findViewById<View>(R.id.title_back_image).setOnClickListener(this)
    mRootView = findViewById(R.id.pattenrootview)
    inputPassWordView = findViewById(R.id.passimages)
    numberView = findViewById(R.id.numberlayout)
    numberTitleView = findViewById(R.id.numbertitleview)
    imageTitleView = findViewById(R.id.imagedeficon)
    findViewById<View>(R.id.cancleview).setOnClickListener(this)
    findViewById<View>(R.id.setview).setOnClickListener(this)
    val type = intent.getIntExtra(createpassworddata, IMAGEPD)
    mresourceid = intent.getIntExtra(selectBgResourceId, -1)
    if (-1 == mresourceid) {
      finish()
      return
    }
    setBgResourceForView(mRootView, mresourceid)
    if (IMAGEPD == type) {
      checkImageKeyView()
    } else {
      checkNumberKeyView()
    }
  }

  private fun checkImageKeyView() {
    numberView.visibility = View.GONE
    inputPassWordView.visibility = View.VISIBLE
    numberTitleView.visibility = View.GONE
    imageTitleView.visibility = View.VISIBLE
    // The pattern is only on show here, so false is passed to isCanTouchStatus.
    inputPassWordView.isCanTouchStatus(false)
  }

  private fun checkNumberKeyView() {
    numberView.visibility = View.VISIBLE
    inputPassWordView.visibility = View.GONE
    numberTitleView.visibility = View.VISIBLE
    imageTitleView.visibility = View.GONE
    // The keypad object is built for its effect on the two views and is not kept; null and true
    // are passed as they stand.
    NumberKeyDoView(
      numberTitleView,
      numberView,
      null,
      this,
      true
    )
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replacing the stored intent makes later getIntent calls return this one rather than the
    // intent that first started the activity.
    setIntent(intent)
    // A reused instance goes through the same steps as onCreate; a null intent leaves the current
    // preview as it is.
    if (intent != null) {
      val type =
        intent.getIntExtra(createpassworddata, IMAGEPD)
      mresourceid = intent.getIntExtra(
        selectBgResourceId,
        -1
      )
      if (-1 == mresourceid) {
        finish()
        return
      }
      setBgResourceForView(
        mRootView,
        mresourceid
      )
      if (IMAGEPD == type) {
        checkImageKeyView()
      } else {
        checkNumberKeyView()
      }
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.title_back_image -> finish()
      R.id.cancleview -> finish()
      R.id.setview -> {
        AppShearData.getAppShearData().saveResourceBgId(
          mresourceid
        )
        Toast.makeText(
          weakReference.get(),
          R.string.set_success, Toast.LENGTH_SHORT
        ).show()
        finish()
      }
    }
  }
}
