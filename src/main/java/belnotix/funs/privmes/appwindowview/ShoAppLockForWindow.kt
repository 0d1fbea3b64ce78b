/*
 * Shows a full-screen overlay window that covers a locked app until the user enters the stored
 * pattern or number password. A caller passes a package name to showAppLockViewForPackageName,
 * which builds the view and layout params if needed, picks pattern or number input, looks up the
 * app's name and icon in the database and adds the view on the main thread. Pattern results arrive
 * through imageCheckBack and reDrawImageBack, registered with ImageLockBack while the pattern
 * input is shown, and a correct match records the unlock and closes the window. The shared
 * windowIsShow flag stops a second show from adding the view twice, a receiver registered at
 * construction lets a broadcast close the window, and removeViewBroadCast unregisters it.
 */
package belnotix.funs.privmes.appwindowview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide

import belnotix.funs.privmes.AppLockService
import belnotix.funs.privmes.InputFlogotPdActivity
import belnotix.funs.privmes.R
import belnotix.funs.privmes.applock.widgetview.NumberKeyDoView
import belnotix.funs.privmes.applock.widgetview.setBgResourceForView
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IImageLockCallBack
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.ImageLockBack
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.closewindowbroadcast
import belnotix.funs.privmes.utils.myWindowMangerObj
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.serviceIsRuning
import belnotix.funs.privmes.utils.windowIsShow

/**
 * 程序加锁的显示布局
 */
class ShoAppLockForWindow(context: Context) :IImageLockCallBack{
    /**
     * The inflated overlay is null until windowViewInit runs, and closeAppLockWindow sets it back
     * to null, so every show after a close inflates a fresh view.
     */
    private var mAppLockView :View?=null
    private var mWindowLayoutParams:LayoutParams?=null
    private var appIconImage:ImageView?=null
    private var appNameText:TextView?=null
    private var passWordStatusText:TextView?=null
    private var passWordView:ImageLockPatternPasswordView?=null
    private var numberView:View?=null
    private var numberTitleView:View?=null
    private var titleView:View?=null
    private var mNumberKeyDoView:NumberKeyDoView?=null
    private var mCloseWindowBroacast: CloseWindowBroacast? = null
    /**
     * Created on the first tap of the forgot-password link and reused after that.
     */
    internal var flootIntent: Intent? = null//跳转的页面意图
    /**
     * Bound to the main looper, so posted work that touches views runs on the UI thread whichever
     * thread posted it.
     */
    internal var hander: Handler = Handler(Looper.getMainLooper())
    /**
     * Read again from AppShearData on every pattern check, so a changed password applies without
     * rebuilding this object.
     */
    private var mImagePassWord:String?=null
    //开启的app的包名
    private var showPackageName:String?=null
    internal var mContext: Context? = null
    init {
        mContext = context
        // With no stored password the window is closed at once; no view exists yet, so the call
        // only sets windowIsShow to false.
        val mAppShearData = AppShearData.getAppShearData()
        mImagePassWord = mAppShearData.userPassWordData
        if (TextUtils.isEmpty(mImagePassWord)){
            closeAppLockWindow()
        }
        // A registration failure is swallowed, leaving the receiver object set but not registered.
        try {
            mCloseWindowBroacast = CloseWindowBroacast()
            val closeFilter = IntentFilter(closewindowbroadcast)
            // Only this app's own broadcasts may close the lock window; below API 33 ContextCompat
            // guards the receiver with the app's own signature permission.
            ContextCompat.registerReceiver(mContext!!, mCloseWindowBroacast, closeFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } catch (ex: Exception) {
        }
    }

    /**
     * 注销关闭窗口的广播
     */
    fun  removeViewBroadCast(){
        // A second unregister makes the platform throw IllegalArgumentException, which the catch
        // absorbs.
        try {
            if (mCloseWindowBroacast!=null&& mContext!=null){
                mContext!!.unregisterReceiver(mCloseWindowBroacast)
            }
        }catch (ex:Exception){}
    }
    /**
     *窗口view的初始化
     */
    private fun windowViewInit(){
        myWindowMangerObj
        // Views and listeners are wired once per inflation; the layout params below are guarded on
        // their own, since a close clears both.
        if (mAppLockView==null){
            val mAppLockLayoutInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mAppLockView = mAppLockLayoutInflater.inflate(R.layout.activity_lockshowlayout,null)
            titleView = mAppLockView!!.findViewById(R.id.title_back_image)
            passWordStatusText = mAppLockView!!.findViewById(R.id.passwordtexts)
            appIconImage = mAppLockView!!.findViewById(R.id.appimageicon)
            appNameText = mAppLockView!!.findViewById(R.id.appnames)
            passWordView = mAppLockView!!.findViewById(R.id.passwordsforimages)
            numberView = mAppLockView!!.findViewById(R.id.numberlayout)
            numberTitleView = mAppLockView!!.findViewById(R.id.numbertitleview) //显示隐藏密码布局
            val mRootView = mAppLockView!!.findViewById<View>(R.id.widnworootview)//布局
            val mAppShearData = AppShearData.getAppShearData()
            setBgResourceForView(mRootView, mAppShearData.getPattentResouceBgId()) //显示背景图
            // The back arrow and the back key both start the home screen first and remove the
            // overlay 500 ms later, so the locked app is behind the launcher before the cover goes
            // away.
            titleView!!.setOnClickListener {//按钮的点击事件
                goHomeForAppLockWindow()
                hander.postDelayed({ closeAppLockWindow() },500)
            }
            mAppLockView!!.setOnKeyListener(object :View.OnKeyListener{//窗口键盘的点击事件
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    when(event.keyCode){
                        KeyEvent.KEYCODE_BACK->{
                            goHomeForAppLockWindow()
                            hander.postDelayed({ closeAppLockWindow() },500)
                            return true
                        }
                        // The home key removes the overlay at once and does not start the home
                        // screen itself.
                        KeyEvent.KEYCODE_HOME->{
                            closeAppLockWindow()
                            return true
                        }
                    }
                    return false
                }
            })

            mAppLockView!!.findViewById<View>(R.id.nopassword).setOnClickListener {//密码输入错误或忘记跳转
                val mAppShearData1 = AppShearData.getAppShearData()
                // InputFlogotPdActivity opens only when both getQueueOneData and getQueueTwoData
                // return non-empty values; otherwise only a toast appears.
                if (!TextUtils.isEmpty(mAppShearData1.getQueueOneData())&&!TextUtils.isEmpty(mAppShearData1.getQueueTwoData())){
                    if (flootIntent==null){
                        flootIntent = Intent(mContext,InputFlogotPdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    goHomeForAppLockWindow()
                    // The overlay is removed before the activity starts, so the new activity is
                    // not drawn under it.
                    hander.postDelayed({
                        closeAppLockWindow()
                        myapplications?.startActivity(flootIntent)
                    },500)

                }else{
                    Toast.makeText(myapplications,"no Data",Toast.LENGTH_SHORT).show()
                }
            }
        }
        if (mWindowLayoutParams==null){
            mWindowLayoutParams = LayoutParams()
            // From API 26 an app's own overlays must use TYPE_APPLICATION_OVERLAY in place of
            // TYPE_SYSTEM_ALERT; either type needs the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                mWindowLayoutParams!!.type = LayoutParams.TYPE_APPLICATION_OVERLAY
            }else{
                mWindowLayoutParams!!.type = LayoutParams.TYPE_SYSTEM_ALERT
            }
            // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and key input for the
            // listener above.
            mWindowLayoutParams!!.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_FULLSCREEN
            mWindowLayoutParams!!.format = PixelFormat.RGBA_8888
            // The window is sized to the full screen from MyScreenUtils so that it covers the
            // locked app completely.
            mWindowLayoutParams!!.width = MyScreenUtils.screenWidthSize()
            mWindowLayoutParams!!.height = MyScreenUtils.screenHeightSize()
        }
    }


    /**
     * 显示窗口
     */
    fun showAppLockViewForPackageName(appPackageNames: String){
        // When an overlay is already up, the request is ignored and showPackageName keeps the
        // earlier package.
        if (windowIsShow)return
        if (TextUtils.isEmpty(appPackageNames))return
        showPackageName = appPackageNames
        if (mAppLockView==null||mWindowLayoutParams==null){
            windowViewInit()
        }
        val mAppShearData = AppShearData.getAppShearData()
        // Number mode builds a new NumberKeyDoView on each show, while pattern mode registers this
        // object for pattern callbacks, which closeAppLockWindow unregisters.
        if (mAppShearData.isNumberPassWord){//显示隐藏密码样式view
            passWordView!!.visibility = View.GONE
            numberView!!.visibility = View.VISIBLE
            numberTitleView!!.visibility = View.VISIBLE
            mNumberKeyDoView = NumberKeyDoView(numberTitleView!!, numberView!!, passWordStatusText!!,null,false)//密码框管理类
            mNumberKeyDoView!!.setShowPackageName(showPackageName!!)
        }else{//显示图案密码
            numberView!!.visibility = View.GONE
            passWordView!!.visibility = View.VISIBLE
            numberTitleView!!.visibility = View.GONE
            ImageLockBack.getImageLockBack().addImageLockPassWordBack(this@ShoAppLockForWindow)//添加监听回调
        }
        val mMyDataBaseMessage = MyDataBaseMessage.getInstance()
        val mAppLockEntityData = mMyDataBaseMessage.appListTables.queryOneAppMessageForAppPackageName(appPackageNames)
        // When the package is missing from the app list table, nothing is added and windowIsShow
        // stays false.
        if (mAppLockEntityData!=null) {
            // Set before the post, so a second request before it runs does not add the view again.
            windowIsShow = true
            hander.post {
                appNameText!!.text = mAppLockEntityData.appName //加载应用名称
                if (mContext != null)
                    Glide.with(mContext!!).load(mAppLockEntityData.appDrawIcon).into(appIconImage!!)//加载应用图标
                // The view is added inside the post, after the name is set and the icon load has
                // started.
                myWindowMangerObj!!.addView(mAppLockView,mWindowLayoutParams)//显示窗口
            }
        }

    }


    /**
     * 关闭窗口
     */
    fun closeAppLockWindow(){
        try {
            // removeViewImmediate detaches the view before returning; if it throws, for example
            // because the view was never attached, the catch still clears both fields so the next
            // show rebuilds them.
            if (mAppLockView!=null||mWindowLayoutParams!=null) {
                myWindowMangerObj!!.removeViewImmediate(mAppLockView!!)
                ImageLockBack.getImageLockBack().removeImageLockPassWordBack(this@ShoAppLockForWindow)
                mAppLockView = null
                mWindowLayoutParams = null
            }
        }catch (ex:Exception){
            mAppLockView = null
            mWindowLayoutParams = null
        }
        // Cleared on every path, including when nothing was on screen.
        windowIsShow = false
    }


    /**
     * Starts the launcher through ACTION_MAIN with CATEGORY_HOME; FLAG_ACTIVITY_NEW_TASK is needed
     * when mContext is not an activity.
     */
    internal fun goHomeForAppLockWindow() {
        try {
            val mIntent = Intent(Intent.ACTION_MAIN)
            mIntent.addCategory(Intent.CATEGORY_HOME)
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext!!.startActivity(mIntent)
        }catch (ex:Exception){}
    }
    /**
     * Receives the drawn pattern as a string, where empty means nothing was drawn. With stored
     * "1235", drawing "1235" calls updateOneDbOpenCloseLock(false, package), saves the package as
     * the last one and closes the window, while drawing "123" only shows the retry text.
     */
    override fun imageCheckBack(passWord: String) {
        if (TextUtils.isEmpty(passWord)){//密码为空
            passWordStatusText!!.text = myapplications!!.resources.getString(R.string.image_word_text)
        }else{
            val appShearData = AppShearData.getAppShearData()
            mImagePassWord = appShearData.userPassWordData
            if (mImagePassWord == passWord){
                val mMyDataBaseMessage = MyDataBaseMessage.getInstance()
                mMyDataBaseMessage.appListTables.updateOneDbOpenCloseLock(false, showPackageName!!)
                AppShearData.getAppShearData().saveLastAppPackageNames(showPackageName!!)
                closeAppLockWindow()
            }else{
                passWordStatusText!!.text = myapplications!!.resources.getString(R.string.password_error_argins)
            }

        }
    }

    /**
     * Restores the prompt when a new drawing begins; false leaves the text as it is.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart){
            passWordStatusText!!.text = myapplications!!.resources.getString(R.string.image_passwords)
        }
    }

    /**
     * Declared inner so it can close this instance's window; after closing it starts
     * AppLockService again if serviceIsRuning returns false.
     */
    private inner class CloseWindowBroacast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            if (TextUtils.isEmpty(action)) return
            if (closewindowbroadcast== action) {//广播数据处理
                closeAppLockWindow()
                try {
                    if (!serviceIsRuning()){
                        mContext!!.startService(Intent(mContext,AppLockService::class.java))
                    }
                }catch (ex: Exception){}
            }
        }
    }
}
