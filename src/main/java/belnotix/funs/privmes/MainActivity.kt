/*
 * Main screen: it lists installed apps with lock toggles and has buttons for the lock list,
 * private browser, private files, settings and pattern style screens. Each onResume makes sure
 * AppLockService runs and asks AppLockBackData to reload apps. The results arrive in
 * systemAppCallBack, which switches to the UI thread before changing the list. A row tap goes
 * through updateRecyleData, which needs usage access (checkAppPermiss) and overlay permission
 * (IWindowRequestBack) before it flips the lock state and saves it. Permission outcomes return
 * through onActivityResult for usage access and overlay, and through onRequestPermissionsResult
 * for storage, which gates the private file manager.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import belnotix.funs.privmes.applock.AppLockBackData
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.applock.MainAppLockListAdapter
import belnotix.funs.privmes.appwidget.PermissDialog
import belnotix.funs.privmes.interfaces.IAppLockMainAppCallBack
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.interfaces.IWindowRequestBack
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.LockAppPermissCheck
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.checkSdCardPermiss
import belnotix.funs.privmes.utils.LOCKPERMISSREQUEST
import belnotix.funs.privmes.utils.getPrivateFileDirPath
import belnotix.funs.privmes.utils.SDCARDREQUEST
import belnotix.funs.privmes.utils.serviceIsRuning

/**
 * 主页面
 * 权限：申请加锁权限，申请window创建权限
 * [MainActivity]
 * 1.跳转申请权限
 *     1.1.跳转加锁软件
 *     1.2.跳转创建密码，申请window权限
 * 2.权限申请结果，申请SDCARD权限
 */

class MainActivity : Activity(), PermissDialog.PermissDialogClickBack,
    IRecycleItemClick, IAppLockMainAppCallBack, IWindowRequestBack {

    /**
     * The adapter is given this same instance, so it is changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private var systemAppItemList: MutableList<AppLockEntity>? = null
    /**
     * Starts false, so the first toggle requests overlay permission. Only windowRequestPermissBack
     * and the overlay branch of onActivityResult set it.
     */
    private var hasWindowPermiss: Boolean = false
    /**
     * Caches checkAppPermiss; once true it is not checked again for the life of this activity.
     */
    var hasPermiss: Boolean = false
    private var mDefText: TextView? = null
    /**
     * These intents are built on first use and then reused for every later launch.
     */
    private var mLockViewIntent: Intent? = null
    private var mSettingIntent: Intent? = null
    private var mStyleIntent: Intent? = null
    private var mPrivateWebView: Intent? = null
    private var mCreatePassWordIntent: Intent? = null
    private var mPrivateFileMsg: Intent? = null

    private var weakReference: WeakReference<Activity>? = null
    /**
     * Built once and shown again on each later check that needs it.
     */
    private var mPermissDialog: PermissDialog? = null
    private var systemAdapter: MainAppLockListAdapter? = null
    private var backData: AppLockBackData? = null
    private var mAppRecycleView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this@MainActivity)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_main)
        mAppRecycleView = findViewById(R.id.system_list_app_recycleview)
        mDefText = findViewById(R.id.def_text)
        // Passing false here only shows the usage access dialog when needed and navigates nowhere.
        checkAppPermiss(false)

        // When permission is in place, this opens password creation if no password is stored,
        // otherwise the lock list.
        findViewById<View>(R.id.applock).setOnClickListener {
            checkAppPermiss(true)
        }
        findViewById<View>(R.id.broebtn).setOnClickListener {
            if (null == mPrivateWebView)
                mPrivateWebView = Intent(weakReference!!.get(), PrivateWebViewActivity::class.java)
            startActivity(mPrivateWebView)
        }

        // The file manager opens directly only when checkSdCardPermiss returns true. After a grant
        // it is opened from the SDCARDREQUEST branch of onRequestPermissionsResult instead.
        findViewById<View>(R.id.savegui).setOnClickListener {
            weakReference!!.get()?.let { activity ->
                if (checkSdCardPermiss(activity)) {
                    startPrivateFileActivity()
                }
            }
        }

        findViewById<View>(R.id.settings).setOnClickListener {
            if (mSettingIntent == null)
                mSettingIntent = Intent(weakReference!!.get(), SettingActivity::class.java)
            startActivity(mSettingIntent)
        }
        findViewById<View>(R.id.styleview).setOnClickListener {
            if (mStyleIntent == null)
                mStyleIntent = Intent(weakReference!!.get(), PatternActivity::class.java)
            startActivity(mStyleIntent)
        }
        // The list must exist before the adapter is built, because the adapter keeps this exact
        // instance.
        systemAppItemList = mutableListOf()
        systemAdapter = MainAppLockListAdapter(
            systemAppItemList!!,
            this@MainActivity
        )
        val dividers = DividerItemDecoration(this@MainActivity, RecyclerView.VERTICAL)
        val drawable = ContextCompat.getDrawable(this@MainActivity, R.drawable.recycle_divierbg)
        if (drawable != null) {
            dividers.setDrawable(drawable)
        }
        mAppRecycleView!!.addItemDecoration(dividers)
        val manager = LinearLayoutManager(this@MainActivity)
        manager.orientation = RecyclerView.VERTICAL
        mAppRecycleView!!.layoutManager = manager
        mAppRecycleView!!.adapter = systemAdapter
        // Created last; its first load runs in onResume, which follows onCreate.
        backData = AppLockBackData(this@MainActivity)
    }

    private fun startPrivateFileActivity() {
        if (null == mPrivateFileMsg)
            mPrivateFileMsg = Intent(
                weakReference!!.get(),
                PrivateMainFileManager::class.java
            )
        startActivity(mPrivateFileMsg)
    }


    /**
     * Runs on every return to this screen, so the app list is reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        if (!serviceIsRuning()) {
            startService(Intent(weakReference!!.get(), AppLockService::class.java))
        }
        backData!!.loadSystemAppData()
    }


    /**
     * Returns false only when the usage access dialog was just shown. When isneedStartActivity is
     * true and it gets past the check, it opens CreatePassWordActivity if no password is stored,
     * otherwise AppLockActivity.
     */
    private fun checkAppPermiss(isneedStartActivity: Boolean): Boolean {
        // The dialog is shown only when usage access is missing and its settings screen exists
        // (LockAppPermissCheck.hasUsageAccessSettings); otherwise execution falls through and true
        // is returned even without usage access.
        if (!LockAppPermissCheck.isStatAccessPermissionSet(weakReference!!.get())) {
            if (LockAppPermissCheck.hasUsageAccessSettings(weakReference!!.get())) {
                if (mPermissDialog == null) mPermissDialog =
                    weakReference!!.get()?.let { PermissDialog(it, this) }
                mPermissDialog!!.show()
                return false
            }
        }
        if (isneedStartActivity) {
            if (TextUtils.isEmpty(
                    AppShearData.getAppShearData().userPassWordData
                )
            ) {
                if (null == mCreatePassWordIntent)
                    mCreatePassWordIntent =
                        Intent(this@MainActivity, CreatePassWordActivity::class.java)
                startActivity(mCreatePassWordIntent)
            } else {
                if (mLockViewIntent == null) mLockViewIntent =
                    Intent(this@MainActivity, AppLockActivity::class.java)
                startActivity(mLockViewIntent)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored; usage access is queried again to decide which toast to show.
        if (LOCKPERMISSREQUEST == requestCode) {
            if (LockAppPermissCheck.isStatAccessPermissionSet(weakReference!!.get())) Toast.makeText(
                weakReference!!.get(),
                R.string.permiss_success,
                Toast.LENGTH_LONG
            ).show() else Toast.makeText(
                weakReference!!.get(),
                R.string.permiss_fail,
                Toast.LENGTH_LONG
            ).show()
        } else if (LockAppPermissCheck.requealertwindowpermiss == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on API 23 and above is overlay permission queried; otherwise hasWindowPermiss
            // keeps its value.
            hasWindowPermiss = Settings.canDrawOverlays(this@MainActivity)
            if (!hasWindowPermiss) Toast.makeText(
                weakReference!!.get(),
                R.string.no_permissdata,
                Toast.LENGTH_LONG
            ).show()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults, as with an interrupted request, does nothing. A denial sends the
        // user to this app's details settings page.
        if (SDCARDREQUEST == requestCode) {
            if (grantResults.isNotEmpty()) {
                if (PackageManager.PERMISSION_DENIED == grantResults[0]) {
                    Toast.makeText(
                        this@MainActivity,
                        "Lack of underlying permissions",
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data =
                        Uri.parse("package:$packageName")
                    startActivity(
                        intent
                    )
                } else {
                    // Called before opening the file manager; its return value is not used here.
                    getPrivateFileDirPath()
                    startPrivateFileActivity()
                }
            }
        }
    }


    /**
     * The user accepted the dialog, so open usage access settings; the outcome returns as
     * LOCKPERMISSREQUEST.
     */
    override fun onPermissOkClick() {
        val intent = Intent()
        intent.action = Settings.ACTION_USAGE_ACCESS_SETTINGS
        startActivityForResult(intent, LOCKPERMISSREQUEST)
    }


    /**
     * appEntity is the list element itself, so after the flip appEntity.appIsLock already holds
     * the new state that is saved. Example: tapping an unlocked row with both permissions sets
     * isSelect and appIsLock to true, then calls updateLockDataForDb(true, packageName). The
     * case-sensitive match flips every entry that has the same package.
     */
    private fun updateRecyleData(appEntity: AppLockEntity) {
        if (!hasPermiss) hasPermiss = checkAppPermiss(false)
        if (hasPermiss) {
            if (hasWindowPermiss) {
                systemAppItemList?.let { dataList ->
                    dataList.iterator().forEach {
                        if (it.packageName.equals(appEntity.packageName, false)) {
                            it.isSelect = !it.isSelect
                            it.appIsLock = !it.appIsLock
                        }
                    }
                    systemAdapter?.notifyDataSetChanged()
                    backData?.updateLockDataForDb(
                        appEntity.appIsLock,
                        appEntity.packageName!!
                    )
                }

            } else {
                // Asks for overlay permission; the answer comes back through
                // windowRequestPermissBack.
                LockAppPermissCheck.requestWindowAlertPermiss(
                    weakReference!!.get(),
                    this
                )
                // An overlay permission already held is reported at once, so this tap still toggles.
                if (hasWindowPermiss) updateRecyleData(appEntity)
            }
        } else
            Toast.makeText(
                weakReference!!.get(),
                R.string.permiss_fail,
                Toast.LENGTH_LONG
            ).show()

    }

    /**
     * position indexes the list directly, so it must be within its size.
     */
    override fun recycleViewClickItem(position: Int) {
        systemAppItemList?.let {
            updateRecyleData(it[position])
        }
    }

    /**
     * Replaces the contents in place. The placeholder text is hidden on any callback, even one
     * with an empty list.
     */
    override fun systemAppCallBack(appList: MutableList<AppLockEntity>) {
        runOnUiThread {
            systemAppItemList?.apply {
                clear()
                addAll(appList)
                mDefText?.visibility = View.GONE
                systemAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Non-system app lists are ignored on this screen.
     */
    override fun otherAppCallBack(appList: MutableList<AppLockEntity>) {
    }


    /**
     * Stores the overlay permission answer, which updateRecyleData checks before toggling a row.
     */
    override fun windowRequestPermissBack(success: Boolean) {
        hasWindowPermiss = success
    }


}
