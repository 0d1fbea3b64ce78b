/*
 * Shows installed apps on two swipeable pages, a system list and an other-apps list, and lets the
 * user switch each app's lock on or off. onCreate builds a two-page ViewPager with a RecyclerView
 * on each page, then asks AppLockBackData to load the apps. The results come back through
 * systemAppCallBack and otherAppCallBack, which copy them into the lists the adapters already
 * hold. A tap goes from recycleViewClickItem to updateRecyleData, which flips the entity and saves
 * its new state through backData. currentPagerPosition is kept by the page listener and decides
 * which list every click and refresh uses.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import java.lang.ref.WeakReference

import belnotix.funs.privmes.applock.AppListRecycleAdapter
import belnotix.funs.privmes.applock.AppLockBackData
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.applock.AppViewPagerAdapter
import belnotix.funs.privmes.interfaces.IAppLockMainAppCallBack
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.interfaces.IWindowRequestBack
import belnotix.funs.privmes.utils.LockAppPermissCheck
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.serviceIsRuning

class AppLockActivity : Activity(), View.OnClickListener, IRecycleItemClick, IAppLockMainAppCallBack, IWindowRequestBack {

    private lateinit var loadText: TextView
    private lateinit var mSystemAppText: TextView
    private lateinit var mOtherAppText: TextView
    private lateinit var mTitleText: TextView
    private lateinit var mViewPager: ViewPager
    /**
     * Each adapter is built on one of these exact list objects, so the lists are cleared and
     * refilled in place and never reassigned; a new list would leave its adapter showing stale
     * data.
     */
    private lateinit var systemAppItemList: MutableList<AppLockEntity>
    private lateinit var otherAppItemList: MutableList<AppLockEntity>
    /**
     * 0 means the system page and 1 means the other-apps page; only checkTitleBtnStauts changes
     * it, and it starts at 0 to match the pager's first page.
     */
    private var currentPagerPosition = 0
    /**
     * Holds the page views in order: index 0 is the system page and index 1 is the other-apps
     * page.
     */
    private lateinit var viewPagerList: MutableList<View>
    private lateinit var mainHandler: Handler
    private lateinit var  mViewPagerAdapter:AppViewPagerAdapter
    private var weakReference: WeakReference<Activity>? = null

    private lateinit var backData:AppLockBackData//后台数据
    private lateinit var otherAdapter:AppListRecycleAdapter
    private lateinit var systemAdapter:AppListRecycleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference!!.get())
        setContentView(R.layout.activity_applock)
        mSystemAppText = findViewById(R.id.system_apptext)
        mOtherAppText = findViewById(R.id.otherapp_text)
        mSystemAppText.setOnClickListener(this)
        mOtherAppText.setOnClickListener(this)
        loadText = findViewById(R.id.loadtext)
        mTitleText =  findViewById(R.id.title_name)
        mTitleText.setText(R.string.app_name)
        mViewPager = findViewById(R.id.app_viewpager)
        findViewById<ImageView>(R.id.title_back_image).setOnClickListener(this)
        mViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                checkTitleBtnStauts(position)
            }
        })
        // A no-argument Handler is bound to the looper of the thread running onCreate, which is
        // the main thread, so its delayed refreshes run on the UI thread.
        mainHandler = Handler()
        viewPagerList = mutableListOf()
        mViewPagerAdapter = AppViewPagerAdapter(viewPagerList)
        mViewPager.adapter = mViewPagerAdapter

        // Must run before loadAllAppData, because the load callbacks write into the lists and
        // adapters created here, and touching an unset lateinit would throw.
        initPagerRecycleView()
        backData = AppLockBackData(this)
        backData.loadAllAppData()
        // The result of the overlay permission request comes back through onActivityResult or
        // windowRequestPermissBack, and either one may start AppLockService.
        LockAppPermissCheck.requestWindowAlertPermiss(weakReference!!.get(),this)
    }

     private fun initPagerRecycleView(){
         val cxt = this
         // Inflating the same layout twice gives two separate view trees, each with its own
         // pager_recycleview.
         val layoutInflatersys = LayoutInflater.from(cxt).inflate(R.layout.apprecycleview_layout,null)
         val layoutInflaterapp = LayoutInflater.from(cxt).inflate(R.layout.apprecycleview_layout,null)
         viewPagerList.add(layoutInflatersys)
         viewPagerList.add(layoutInflaterapp)
         mViewPagerAdapter.notifyDataSetChanged()
         val systemRecycleView = layoutInflatersys.findViewById<RecyclerView>(R.id.pager_recycleview)
         val otherRecycleView = layoutInflaterapp.findViewById<RecyclerView>(R.id.pager_recycleview)
         // One divider decoration is shared by both RecyclerViews; the custom drawable is set only
         // if the resource resolves, and otherwise the default divider is kept.
         val lineDecration = DividerItemDecoration(cxt, DividerItemDecoration.VERTICAL)
         val recycledivierdrawback =  ContextCompat.getDrawable(cxt,R.drawable.recycle_divierbg)
         if(null != recycledivierdrawback)
             lineDecration.setDrawable(recycledivierdrawback)
         systemRecycleView.addItemDecoration(lineDecration)
         val systemLayoutManger =  LinearLayoutManager(cxt, LinearLayoutManager.VERTICAL, false)
         systemRecycleView.layoutManager = systemLayoutManger
         val otherLayoutManger = LinearLayoutManager(cxt, LinearLayoutManager.VERTICAL, false)
         otherRecycleView.layoutManager = otherLayoutManger
         otherRecycleView.addItemDecoration(lineDecration)

         systemAppItemList = mutableListOf()
         otherAppItemList = mutableListOf()
         systemAdapter = AppListRecycleAdapter(systemAppItemList,this )
         otherAdapter = AppListRecycleAdapter(otherAppItemList,this )
         systemRecycleView.adapter = systemAdapter
         otherRecycleView.adapter = otherAdapter
         mViewPagerAdapter.notifyDataSetChanged()

     }



    /**
     * Disables the label of the page being shown so only the other label can be tapped, then
     * refreshes that page's adapter 500 ms later so a list that was loaded while hidden gets
     * drawn.
     */
    private fun checkTitleBtnStauts(index: Int){
        if(index == 0){
            mSystemAppText.isEnabled = false
            mOtherAppText.isEnabled = true
            mainHandler.postDelayed(Runnable {
                systemAdapter.notifyDataSetChanged()
                mViewPagerAdapter.notifyDataSetChanged()
            },500)
        }else{
            mSystemAppText.isEnabled = true
            mOtherAppText.isEnabled = false
            mainHandler.postDelayed(Runnable {
                otherAdapter.notifyDataSetChanged()
                mViewPagerAdapter.notifyDataSetChanged()
            },500)
        }
        currentPagerPosition = index
    }

    /**
     * Tapping a label moves the pager, and the pager then fires onPageSelected, which updates the
     * labels and currentPagerPosition.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.title_back_image -> finish()
            R.id.system_apptext -> mViewPager.setCurrentItem(0)
            R.id.otherapp_text -> mViewPager.setCurrentItem(1)
        }
    }

    /**
     * Entries are matched on packageName with a case-sensitive comparison, and each match has both
     * isSelect and appIsLock inverted.
     */
    private fun  updateRecyleData(appEntity: AppLockEntity){
        if(currentPagerPosition == 0 ){
            for( mtempentity in systemAppItemList){
                if(mtempentity.packageName.equals(appEntity.packageName,false)){
                    mtempentity.isSelect = !mtempentity.isSelect
                    mtempentity.appIsLock =   !mtempentity.appIsLock
                }
            }
            systemAdapter.notifyDataSetChanged()
        }else{
            for( mtempentity in otherAppItemList ){
                if(mtempentity.packageName.equals(appEntity.packageName,false)){
                    mtempentity.isSelect = !mtempentity.isSelect
                    mtempentity.appIsLock =   !mtempentity.appIsLock
                    break
                }
            }
            otherAdapter.notifyDataSetChanged()
        }
        // recycleViewClickItem passes in the list element itself, so appEntity.appIsLock already
        // holds the flipped value, for example false becoming true, and the database gets true; a
        // null packageName throws here.
        backData.updateLockDataForDb(appEntity.appIsLock,appEntity.packageName!!)
    }

    /**
     * position indexes the list of the page being shown, which relies on the adapter positions
     * matching that list's order.
     */
    override fun recycleViewClickItem(position: Int) {
        val clickEntity:AppLockEntity
        if(currentPagerPosition == 0){
            clickEntity = systemAppItemList[position]
        }else{
            clickEntity = otherAppItemList[position]
        }
        updateRecyleData(clickEntity)
    }

    /**
     * An empty result is ignored, so the loading text stays visible and the earlier contents are
     * kept. The adapter is refreshed at once only when this page is showing; otherwise the delayed
     * refresh in checkTitleBtnStauts draws it when the page is selected.
     */
    override fun systemAppCallBack(appList: MutableList<AppLockEntity>) {
        runOnUiThread {
            if(appList.size >0){
                loadText.visibility = View.GONE
                systemAppItemList.clear()
                systemAppItemList.addAll(appList)
                if(currentPagerPosition == 0){
                    systemAdapter.notifyDataSetChanged()
                    mViewPagerAdapter.notifyDataSetChanged()
                }
            }

        }
    }

     /**
      * Works the same way for the other-apps page: an empty list is skipped, and the adapter is
      * refreshed now only when page 1 is current.
      */
     override fun otherAppCallBack(appList: MutableList<AppLockEntity>) {
         runOnUiThread {
             if(appList.size >0){
                 loadText.visibility = View.GONE
                 otherAppItemList.clear()
                 otherAppItemList.addAll(appList)
                 if(1 == currentPagerPosition ){
                     otherAdapter.notifyDataSetChanged()
                     mViewPagerAdapter.notifyDataSetChanged()
                 }
             }
         }
     }

    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requealertwindowpermiss is the overlay permission screen. On API 23 and above, leaving
        // without the permission closes the activity, since locking needs to draw over other apps.
        if (LockAppPermissCheck.requealertwindowpermiss == requestCode ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(weakReference!!.get(), R.string.no_permissdata, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    if(!serviceIsRuning())
                        startService(Intent(weakReference!!.get(), AppLockService::class.java))
                }
            }
        }
    }

    /**
     * A successful permission result starts AppLockService unless serviceIsRuning reports it
     * already running; a failed result does nothing here.
     */
    override fun windowRequestPermissBack(success: Boolean) {
        if(success){
            if(!serviceIsRuning())
                startService(Intent(weakReference!!.get(), AppLockService::class.java))
        }

    }

    /**
     * The reference is cleared and set to null before super.onDestroy, so later callbacks that use
     * weakReference!! would throw rather than reach this activity.
     */
    override fun onDestroy() {
        if(null != weakReference){
            weakReference!!.clear()
            weakReference = null
        }
        super.onDestroy()
    }
}
