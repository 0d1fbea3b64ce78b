/*
 * Unlock screen that compares an entered password with the one stored in AppShearData. When
 * nothing is stored it sends the user to CreatePassWordActivity. When both security questions
 * exist, the forgot-password link leads to InputFlogotPdActivity. isNumberPassWord decides whether
 * the number pad, driven by NumberKeyDoView, or the pattern view is shown. In pattern mode the
 * activity registers with ImageLockBack and gets each drawing in imageCheckBack, where a match
 * opens MainActivity, and onDestroy removes the registration.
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
import belnotix.funs.privmes.utils.serviceIsRuning
import belnotix.funs.privmes.utils.ImageLockBack
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.MyScreenUtils

class InputPassWordActivity : Activity(), IImageLockCallBack {
    /**
     * Built on the first tap of the forgot-password link and reused on later taps.
     */
    private var flootIntent: Intent? = null
    /**
     * Read once in onCreate, and every drawn pattern is compared with this value.
     */
    private var mImagePassWord: String? = null
    private var weakReference: WeakReference<Activity>? = null
    private lateinit var inputPassWordView: ImageLockPatternPasswordView
    private lateinit var mPassWordText: TextView
    private lateinit var numberView: View
    private lateinit var numberTitleView: View
    private lateinit var imageTitleView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_inputpassword_layout)
        mPassWordText = findViewById(R.id.inputpasswords)
        inputPassWordView = findViewById(R.id.passimages)
        numberView = findViewById(R.id.numberlayout)
        numberTitleView = findViewById(R.id.numbertitleview)
        imageTitleView = findViewById(R.id.imagedeficon)
        mImagePassWord = AppShearData.getAppShearData().userPassWordData
        // With no stored password the user is sent to create one, and this screen is finished.
        if (TextUtils.isEmpty(mImagePassWord)) {
            startActivity(Intent(weakReference!!.get(), CreatePassWordActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.nopassword).setOnClickListener {
            // Only the questions are checked here, and InputFlogotPdActivity checks all four
            // values again itself.
            if (TextUtils.isEmpty(AppShearData.getAppShearData().queueOneData) || TextUtils.isEmpty(AppShearData.getAppShearData().queueTwoData)) {
                Toast.makeText(weakReference!!.get(), "no Data", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (flootIntent==null) flootIntent=Intent(weakReference!!.get(), InputFlogotPdActivity::class.java)
            startActivity(flootIntent)
            finish()
        }
        val rootView = findViewById<View>(R.id.inputrootview)
        setBgResourceForView(rootView, AppShearData.getAppShearData().pattentResouceBgId)
        if (AppShearData.getAppShearData().isNumberPassWord) {
            inputPassWordView.visibility = View.GONE
            numberView.visibility = View.VISIBLE
            numberTitleView.visibility = View.VISIBLE
            imageTitleView.visibility = View.GONE
            NumberKeyDoView(numberTitleView, numberView, mPassWordText, this, false)
        } else {
            numberView.visibility = View.GONE
            inputPassWordView.visibility = View.VISIBLE
            numberTitleView.visibility = View.GONE
            imageTitleView.visibility = View.VISIBLE
            // Registration happens only in pattern mode, but onDestroy always removes it.
            ImageLockBack.getImageLockBack().addImageLockPassWordBack(this)
        }
        if (!serviceIsRuning()) startService(Intent(weakReference!!.get(), AppLockService::class.java))
    }

    override fun imageCheckBack(passWord: String) {
        // An empty pattern shows a prompt, and an equal one opens MainActivity and finishes.
        // Anything else shows the error text, and the user may draw again.
        if (TextUtils.isEmpty(passWord)) mPassWordText.text = myapplications!!.resources.getString(R.string.image_word_text) else if (mImagePassWord == passWord) {
            startActivity(Intent(weakReference!!.get(), MainActivity::class.java))
            finish()
        } else mPassWordText.text = myapplications!!.resources.getString(R.string.password_error_argins)
    }

    override fun reDrawImageBack(isStart: Boolean) {
        // Each new drawing resets the prompt, which clears any error text from the last attempt.
        if (isStart) mPassWordText.text = myapplications!!.resources.getString(R.string.image_passwords)
    }

    override fun onDestroy() {

        ImageLockBack.getImageLockBack().removeImageLockPassWordBack(this)
        // The field is set to null after clearing, so the reference object is dropped too.
        if (weakReference != null) {
            weakReference?.clear()
            weakReference = null
        }
        super.onDestroy()
    }
}
