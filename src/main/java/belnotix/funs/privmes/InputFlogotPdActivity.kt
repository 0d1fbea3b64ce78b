/*
 * Recovery screen that shows two stored security questions and checks the typed answers against
 * the stored answers from AppShearData. If any of the four values is missing it closes at once.
 * Two correct answers open CreatePassWordActivity so a new password can be set, and the back image
 * simply finishes.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import java.lang.ref.WeakReference

import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.MyScreenUtils

class InputFlogotPdActivity : Activity() {
    private var weakReference: WeakReference<Activity>? = null
    private lateinit var oneQueueText: TextView
    private lateinit var twoQueueText: TextView
    private lateinit var oneEidtAnw: EditText
    private lateinit var twoEditAnw: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_input_flogolayout)
        oneQueueText = findViewById(R.id.onequeuetext)
        oneEidtAnw = findViewById(R.id.queuetexts)
        twoQueueText = findViewById(R.id.toqueuetext)
        twoEditAnw = findViewById(R.id.inputtexttwo)
        val oneQueue = AppShearData.getAppShearData().queueOneData
        val twoQueue = AppShearData.getAppShearData().queueTwoData
        val numberOne = AppShearData.getAppShearData().answerOneData
        val numberTwo = AppShearData.getAppShearData().answerTwoData
        // Nothing can be checked without all four values, so the screen closes. The return skips
        // the listener setup below.
        if (TextUtils.isEmpty(oneQueue) || TextUtils.isEmpty(twoQueue) || TextUtils.isEmpty(numberOne) || TextUtils.isEmpty(numberTwo)) {
            Toast.makeText(weakReference!!.get(), "No Data", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        oneQueueText.text = oneQueue
        twoQueueText.text = twoQueue
        findViewById<View>(R.id.title_back_image).setOnClickListener {
           finish()
        }
        findViewById<View>(R.id.to_commitbtn).setOnClickListener {
            val oneStr = oneEidtAnw.text.toString()
            val twoStr = twoEditAnw.text.toString()
           if (TextUtils.isEmpty(oneStr)||TextUtils.isEmpty(twoStr)){
              Toast.makeText(weakReference!!.get(),"Answer cannot be empty",Toast.LENGTH_SHORT).show()
              return@setOnClickListener
           }
            // Plain string equality, so case and surrounding spaces must match exactly, and both
            // answers must be right before anything happens.
            if (oneStr == numberOne && numberTwo == twoStr) {
               // Started without the createpassworddata extra, so CreatePassWordActivity falls
               // back to its IMAGEPD default and opens on the pattern screen.
               startActivity(Intent(weakReference!!.get(),CreatePassWordActivity::class.java))
                finish()
            }
        }
    }
}
