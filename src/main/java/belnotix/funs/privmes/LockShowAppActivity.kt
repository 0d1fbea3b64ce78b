/*
 * Shows an unlock screen for a locked app whose package name comes from the launching intent, with
 * that app's name and icon read from the lock database. In pattern mode the activity registers
 * itself with ImageLockBack, so results from the pattern view arrive in imageCheckBack and
 * reDrawImageBack, and a matching pattern closes the screen. If no password is stored it opens
 * CreatePassWordActivity, and it starts AppLockService when that is not running. Back goes to the
 * home screen, and onDestroy unregisters the callback.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference

import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IImageLockCallBack
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.ImageLockBack
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.showLockactviitypackagekey
import belnotix.funs.privmes.utils.serviceIsRuning

/**
 * 打开已加锁应用时显示的解锁页面
 */
class LockShowAppActivity : Activity(), IImageLockCallBack {


    /**
     * Gives the intents and Glide their context, and is cleared in onDestroy.
     */
    private var weakReference: WeakReference<Activity>? = null
    private var mImageLockPatternPasswordView: ImageLockPatternPasswordView? = null
    private var appIcons: ImageView? = null
    private var appNames: TextView? = null
    private var passWordText: TextView? = null
    private var appPackageName: String? = null
    /**
     * The stored password that each drawn pattern string is compared against in imageCheckBack.
     */
    private var mImagePassWord: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this@LockShowAppActivity)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_lockshowlayout)
        // Without a package extra there is no app to show, so the screen closes at once.
        appPackageName = intent.getStringExtra(showLockactviitypackagekey)
        if (TextUtils.isEmpty(appPackageName)) {
            finish()
            return
        }
        passWordText = findViewById(R.id.passwordtexts)
        mImageLockPatternPasswordView = findViewById(R.id.passwordsforimages)
        appIcons = findViewById(R.id.appimageicon)
        appNames = findViewById(R.id.appnames)
        mImagePassWord = AppShearData.getAppShearData().userPassWordData
        if (TextUtils.isEmpty(mImagePassWord)) {
            startActivity(Intent(weakReference!!.get(), CreatePassWordActivity::class.java))
            finish()
        }
        // Number-password mode hides the pattern view and does not register with ImageLockBack, so
        // pattern callbacks are not delivered to this instance.
        if (AppShearData.getAppShearData().isNumberPassWord)
            mImageLockPatternPasswordView!!.visibility = View.GONE
        else
            ImageLockBack.getImageLockBack().addImageLockPassWordBack(this)
        val appEntity: AppLockEntity? =
            MyDataBaseMessage.getInstance().appListTables.queryOneAppMessageForAppPackageName(
                appPackageName!!
            )
        // A package missing from the lock table closes the screen instead of showing an empty
        // prompt.
        if (appEntity == null) {
            finish()
            return
        }
        appNames!!.text = appEntity.appName
        weakReference!!.get()?.let {
            Glide.with(it).load(appEntity.appDrawIcon).into(appIcons!!)
        }
        if (!serviceIsRuning()) {
            startService(Intent(weakReference!!.get(), AppLockService::class.java))
        }
    }

    /**
     * An empty pattern only shows the prompt text again. An exact match, such as stored "1235"
     * against drawn "1235", finishes the lock screen. Any other string shows the error text and
     * keeps the screen open.
     */
    override fun imageCheckBack(passWord: String) {

        if (TextUtils.isEmpty(passWord)) {
            passWordText!!.setText(R.string.image_word_text)
            return
        }
        if (mImagePassWord == passWord) {
            finish()
        } else {
            passWordText!!.setText(R.string.password_error_argins)
        }
    }

    /**
     * Resets the hint only when a new drawing starts; isStart false leaves the current text
     * unchanged.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart) passWordText!!.setText(R.string.image_passwords)
    }

    /**
     * Goes to the launcher instead of the default back behaviour, so leaving this screen never
     * returns to the locked app without unlocking.
     */
    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
        finish()
    }

    /**
     * Unregistering first stops ImageLockBack from holding or calling into this finished activity.
     */
    override fun onDestroy() {
        ImageLockBack.getImageLockBack().removeImageLockPassWordBack(this)
        weakReference?.clear()
        super.onDestroy()
    }
}
