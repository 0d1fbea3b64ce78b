/*
 * Lets the user set a new lock password, either as a drawn pattern or on a number pad, chosen by
 * the createpassworddata int extra in onCreate and again in onNewIntent. On the pattern path the
 * activity registers itself with ImageLockBack as an IImageLockCallBack, and each finished drawing
 * arrives in imageCheckBack. That method keeps the first drawing in firstPassWord and needs a
 * second, equal drawing before it saves the password through AppShearData and opens MainActivity.
 * The number-pad path is handed to NumberKeyDoView with the title, pad and prompt views, and
 * onDestroy removes the callback registration.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import java.lang.ref.WeakReference

import belnotix.funs.privmes.applock.widgetview.NumberKeyDoView
import belnotix.funs.privmes.applock.widgetview.setBgResourceForView
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.interfaces.IImageLockCallBack
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.createpassworddata
import belnotix.funs.privmes.utils.IMAGEPD
import belnotix.funs.privmes.utils.serviceIsRuning
import belnotix.funs.privmes.utils.ImageLockBack
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.MyScreenUtils

class CreatePassWordActivity : Activity(), IImageLockCallBack {
    /**
     * Used as the Context for toasts, intents and the screen helper, and cleared in onDestroy.
     */
    private var weakReference: WeakReference<Activity>? = null
    /**
     * Holds the first drawn pattern until the confirming draw; while null or empty, the next
     * non-empty pattern counts as the first entry.
     */
    private var firstPassWord: String? = null
    private lateinit var  numberView: View
    private lateinit var  mImageLockPassWordView: ImageLockPatternPasswordView
    private lateinit var mPassWordText: TextView
    private lateinit var numberTitleView: View
    private lateinit var imageTitleView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_inputpassword_layout)
        numberView = findViewById(R.id.numberlayout)
        mImageLockPassWordView = findViewById(R.id.passimages)
        mPassWordText = findViewById(R.id.inputpasswords)
        numberTitleView = findViewById(R.id.numbertitleview)
        imageTitleView = findViewById(R.id.imagedeficon)
        val rootView = findViewById<View>(R.id.inputrootview)
        setBgResourceForView(rootView, AppShearData.getAppShearData().pattentResouceBgId)
        val joinview = findViewById<View>(R.id.nopassword)
        // The forgot-password link from the shared layout is hidden because no password exists
        // yet. INVISIBLE rather than GONE keeps its space in the layout.
        joinview.visibility = View.INVISIBLE
        // A missing extra falls back to IMAGEPD, so the pattern screen is the default; any other
        // value selects the number pad.
        val pds = intent.getIntExtra(createpassworddata, IMAGEPD)
        if (IMAGEPD == pds) {
            checkImageKeyView()
        } else {
            checkNumberKeyView()
        }
        // AppLockService is started only when serviceIsRuning reports it is not already running.
        if (!serviceIsRuning()) startService(Intent(weakReference!!.get(), AppLockService::class.java))
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
       // setIntent is needed so the getIntent below reads the new extra, not the one the activity
       // was created with.
       setIntent(intent)
        val pds = getIntent().getIntExtra(createpassworddata, IMAGEPD)
        if (IMAGEPD == pds) {
            checkImageKeyView()
        } else {
            checkNumberKeyView()
        }
    }
    private fun checkNumberKeyView() {
        numberView.visibility = View.VISIBLE
        mImageLockPassWordView.visibility = View.GONE
        numberTitleView.visibility = View.VISIBLE
        imageTitleView.visibility = View.GONE
        // The last argument is true here, while InputPassWordActivity passes false to the same
        // constructor.
        NumberKeyDoView(numberTitleView, numberView, mPassWordText, this, true)

    }
    private fun checkImageKeyView() {
        numberView.visibility = View.GONE
        mImageLockPassWordView.visibility = View.VISIBLE
        numberTitleView.visibility = View.GONE
        imageTitleView.visibility = View.VISIBLE
        ImageLockBack.getImageLockBack().addImageLockPassWordBack(this)
        mImageLockPassWordView.noVerificationPassWord()
    }
    /**
     * An empty pattern only shows a prompt, and the first non-empty pattern is stored. An equal
     * second pattern saves it and records false through savePassWordType. A different second
     * pattern shows the mismatch text but keeps firstPassWord, so drawing A, then B, fails, and A
     * again succeeds.
     */
    override fun imageCheckBack(passWord: String) {
        if (TextUtils.isEmpty(passWord)){
            mPassWordText.text = myapplications!!.resources.getString(R.string.image_word_text)
        } else if (TextUtils.isEmpty(firstPassWord)) {
            firstPassWord = passWord
            mPassWordText.text = myapplications!!.resources.getString(R.string.image_argin_passowrd)
        } else if (firstPassWord == passWord) {
            Toast.makeText(weakReference!!.get(), R.string.set_success, Toast.LENGTH_LONG).show()
            AppShearData.getAppShearData().saveImageUserPassWordData(firstPassWord)
            AppShearData.getAppShearData().savePassWordType(false)
            startActivity(Intent(weakReference!!.get(), MainActivity::class.java))
            finish()
        } else {
            mPassWordText.text = myapplications!!.resources.getString(R.string.passowrd_no_reads)
            Toast.makeText(weakReference!!.get(), myapplications!!.resources.getString(R.string.passowrd_no_reads), Toast.LENGTH_LONG).show()
        }
    }
    /**
     * The prompt resets on a new drawing only while no first entry exists, so the confirm-again
     * text stays up during the second drawing.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart&&TextUtils.isEmpty(firstPassWord)){
            mPassWordText.text = myapplications!!.resources.getString(R.string.image_passwords)
        }
    }
    override fun onDestroy() {
        // Unregistering stops ImageLockBack from holding and calling back into this destroyed
        // activity.
        ImageLockBack.getImageLockBack().removeImageLockPassWordBack(this)
        weakReference?.clear()
        super.onDestroy()
    }
}
