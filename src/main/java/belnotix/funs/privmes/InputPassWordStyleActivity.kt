/*
 * Shows the activity_inputpds_style layout after the same MyScreenUtils window call the other
 * password screens make, with no further logic.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.os.Bundle

import java.lang.ref.WeakReference

import belnotix.funs.privmes.utils.MyScreenUtils

class InputPassWordStyleActivity : Activity() {
    private var weakReference: WeakReference<Activity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_inputpds_style)
    }
}
