/*
 * Shows a two-page picker in which the left page lists password styles under section headers and
 * the right page lists background choices, each page a three-column RecyclerView inside a
 * ViewPager. onCreate builds the pager and its pages, and a worker thread then builds each list's
 * entities and hands them to the UI thread, which refills the adapters' lists in place. Taps come
 * back through recycleViewClickItem, which chooses the list by the page last reported as selected.
 * A left tap stores the chosen style type, and a right tap opens the preview screen with the
 * background index and the password kind as extras.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import belnotix.funs.privmes.applock.AppViewPagerAdapter
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.patternview.LeftPatterStyleAdapter
import belnotix.funs.privmes.patternview.PatterStyleAdapter
import belnotix.funs.privmes.patternview.PatternEntity
import belnotix.funs.privmes.patternview.typeForTitle
import belnotix.funs.privmes.patternview.imagepatternForType
import belnotix.funs.privmes.patternview.imagepatternOneType
import belnotix.funs.privmes.patternview.imagepatternThreeType
import belnotix.funs.privmes.patternview.imagepatternTwoType
import belnotix.funs.privmes.patternview.numberpatternOneType
import belnotix.funs.privmes.patternview.numberpatternTwoType
import belnotix.funs.privmes.patternview.loadLeftResouceData
import belnotix.funs.privmes.patternview.loadRightResourceShowData
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.createpassworddata
import belnotix.funs.privmes.utils.IMAGEPD
import belnotix.funs.privmes.utils.selectBgResourceId

/**
 * Both adapters are given this activity as their IRecycleItemClick, so every tap on either grid
 * ends in recycleViewClickItem.
 */
class PatternActivity:Activity(),IRecycleItemClick {
    private lateinit var imagetext:TextView
    /**
     * 0 means the left style page and any other value means the right background page; only
     * checkTitleBtnStauts updates it.
     */
    private var currentPagerPosition=0
    private lateinit var styletext:TextView
    lateinit var viewPager:ViewPager
    private lateinit var viewPagerList:MutableList<View>
    lateinit var mViewPagerAdapter:AppViewPagerAdapter
    lateinit var leftAppItemList:MutableList<PatternEntity>
    lateinit var rightAppItemList:MutableList<PatternEntity>
    lateinit var weakReference:WeakReference<Activity>
    /**
     * Recomputed on every right-page tap, just before it is put into the preview intent.
     */
    private var imagerOrNumber=0
    private lateinit var mainHandler:Handler
    override fun onCreate(savedInstanceState: Bundle?) {
           super.onCreate(savedInstanceState)
           // The activity is reached through this reference for the screen helper, the preview
           // intent's context and the toast.
           weakReference= WeakReference(this)
           MyScreenUtils.hidWidowForActivity(weakReference.get())
           setContentView(R.layout.activity_patternlayout)
         findViewById<View>(R.id.title_back_image).apply {
             setOnClickListener(object :View.OnClickListener{
                 override fun onClick(v: View?) {
                     finish()
                 }
             })
         }
        findViewById<TextView>(R.id.title_name).setText(R.string.main_title_text_pattern)
        styletext=findViewById<TextView>(R.id.styletext)
        imagetext=findViewById<TextView>(R.id.imagetext)
        // The two title texts act as tabs: tapping one jumps the pager to its page, and
        // onPageSelected then updates the tabs' enabled states.
        styletext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                viewPager.setCurrentItem(0)
            }
        })
        imagetext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                viewPager.setCurrentItem(1)
            }
        })
        viewPager=findViewById(R.id.style_viewpager)
        mainHandler= Handler()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                checkTitleBtnStauts(position)
            }
        })
        viewPagerList=ArrayList()
        mViewPagerAdapter= AppViewPagerAdapter(viewPagerList)
        viewPager.adapter=mViewPagerAdapter
        initViewPagerAboutView()
    }

    /**
     * Disables the tab of the page now shown so it cannot be tapped again, and enables the other
     * one. For position 1, styletext is enabled, imagetext is disabled and the right adapter is
     * refreshed. The refresh is posted on mainHandler and runs 500 ms later.
     */
    private fun checkTitleBtnStauts(position:Int){
        if(position==0){
            styletext.setEnabled(false)
            imagetext.setEnabled(true)
            mainHandler.postDelayed(object :Runnable{
                override fun run() {
                    mLeftAdapter!!.notifyDataSetChanged()
                    mViewPagerAdapter.notifyDataSetChanged()
                }
            },500)
        }else{
            styletext.setEnabled(true)
            imagetext.setEnabled(false)
            mainHandler.postDelayed(object :Runnable{
                override fun run() {
                    rightAdapter!!.notifyDataSetChanged()
                    mViewPagerAdapter.notifyDataSetChanged()
                }
            },500)
        }
        // Recorded last, so recycleViewClickItem reads the list of the page now shown.
        currentPagerPosition=position
    }


    private fun initViewPagerAboutView(){

        // Both pages inflate the same layout, so the same pager_recycleview id is looked up
        // separately inside each view.
        val leftView:View=  LayoutInflater.from(this).inflate(R.layout.apprecycleview_layout,null)
        val rightView:View=   LayoutInflater.from(this).inflate(R.layout.apprecycleview_layout,null)
        viewPagerList.add(leftView)
        viewPagerList.add(rightView)
        mViewPagerAdapter.notifyDataSetChanged()
        val leftRecycleView:RecyclerView=   leftView.findViewById(R.id.pager_recycleview)
        val rightRecycleView:RecyclerView=  rightView.findViewById(R.id.pager_recycleview)
        // Only the left grid gets SpanSizeLop, because only the left list holds header rows that
        // must fill a whole row.
        val gridLayoutManager= GridLayoutManager(this,3)
        gridLayoutManager.spanSizeLookup= SpanSizeLop()
        leftRecycleView.layoutManager=  gridLayoutManager
        rightRecycleView.layoutManager= GridLayoutManager(this,3)
        // The lists are created empty and shared with the adapters. The loaders later clear and
        // refill these same objects, so the fields must not be reassigned to new lists.
        leftAppItemList= ArrayList()
        rightAppItemList= ArrayList()
        mLeftAdapter= LeftPatterStyleAdapter(leftAppItemList,this)
        rightAdapter= PatterStyleAdapter(rightAppItemList,this)
        leftRecycleView.adapter=mLeftAdapter
        rightRecycleView.adapter=rightAdapter
        mViewPagerAdapter.notifyDataSetChanged()
        loadLeftResourceData()
        loadRightResourceDatas()
    }

    /**
     * Builds the left entities on a worker thread and puts a header before data index 0 and
     * another before index 2. Six data items give eight entries: header, 0, 1, header, 2, 3, 4, 5.
     * imageTyepArray has six entries read by the same index, so every index needs a matching
     * entry. An item is marked selected when the stored selection value equals its index.
     */
    private fun loadLeftResourceData(){
        // Each loader submits one task to its own pool, then shuts it down.
        val executor:ExecutorService= Executors.newFixedThreadPool(4)
        executor.execute(object :Runnable{
            override fun run() {
                val selectType=AppShearData.getAppShearData().getSelectNumberOrImageType()
                val imageTyepArray= arrayOf(numberpatternOneType,numberpatternTwoType,imagepatternOneType,
                    imagepatternTwoType,imagepatternThreeType,imagepatternForType)
                val titleResourceDataShow=loadLeftResouceData()
                val entityItems:MutableList<PatternEntity> =ArrayList()
                for(index in titleResourceDataShow.indices){
                    val resourceDataItem=titleResourceDataShow[index]
                    if(index==0){
                        val titleEntity= PatternEntity()
                        titleEntity.apply {
                              titleShowText = "Digital password style"
                              titleType = typeForTitle
                        }
                        entityItems.add(titleEntity)
                    }
                    if(index==2){
                        val titleEntity= PatternEntity()
                        titleEntity.apply {
                            titleShowText = "Pattern password style"
                            titleType = typeForTitle
                        }
                        entityItems.add(titleEntity)
                    }
                    val entity= PatternEntity()
                    entity.apply {
                        viewId = index
                        resourceData = resourceDataItem
                        isSelect = selectType==index
                        imageOrNumberTypeId = imageTyepArray[index]
                    }
                    entityItems.add(entity)
                }
                // The preview intent is created here, inside the left loader's task, and is reused
                // by every right-page tap.
                mPatterPrviewIntent= Intent(weakReference.get(),PatternPreviewActivity::class.java)
                    // Lists and adapters are only touched on the UI thread. The worker hands over
                    // a finished list, which replaces the old contents in one step.
                    runOnUiThread(object :Runnable{
                        override fun run() {
                            leftAppItemList.clear()
                            leftAppItemList.addAll(entityItems)
                            mLeftAdapter!!.notifyDataSetChanged()
                            mViewPagerAdapter.notifyDataSetChanged()
                        }
                        })

            }

        })
        // shutdown lets the task already submitted finish and accepts no new tasks, so the pool
        // ends once the task is done.
        executor.shutdown()
    }
    /**
     * Holds the preview target. refReshRightList adds the extras and starts it, and the null-safe
     * calls skip putExtra while it is still null.
     */
    var mPatterPrviewIntent:Intent?=null
    /**
     * Builds one entity per background item, with no headers. An item's viewId and its adapter
     * position are therefore both its index, and an item is selected when the stored background id
     * equals that index.
     */
    private fun loadRightResourceDatas(){
        val executor:ExecutorService= Executors.newFixedThreadPool(4)
        executor.execute(object :Runnable{
            override fun run() {
                val rightItems=loadRightResourceShowData()
                val rightEntityItems:MutableList<PatternEntity> =ArrayList()
                val selectBgId=AppShearData.getAppShearData().getPattentResouceBgId()
                for(index in rightItems.indices){
                    val showItem=rightItems[index]
                    val itemEntity= PatternEntity()
                    itemEntity.apply {
                         viewId = index
                         resourceData = showItem
                         isSelect = selectBgId==index
                    }
                    rightEntityItems.add(itemEntity)
                }
                runOnUiThread(object :Runnable{
                    override fun run() {
                        rightAppItemList.clear()
                        rightAppItemList.addAll(rightEntityItems)
                        rightAdapter!!.notifyDataSetChanged()
                        mViewPagerAdapter.notifyDataSetChanged()
                    }

                })

            }

        })
        executor.shutdown()
    }
    var mLeftAdapter:LeftPatterStyleAdapter?=null
    var rightAdapter: PatterStyleAdapter?=null

    /**
     * A header row fills all three columns and every other item takes one. For the left list
     * header, 0, 1, header, 2, 3, 4, 5, the rows are: header; 0 and 1; header; 2, 3 and 4; then 5.
     */
    inner class SpanSizeLop:GridLayoutManager.SpanSizeLookup(){

        override fun getSpanSize(position: Int): Int {
            if(typeForTitle==leftAppItemList[position].titleType){
                return  3
            }
            return 1
        }

    }

    /**
     * Items that cannot be selected show a toast and change nothing. Tapping the item already
     * selected does nothing either. Otherwise only the entry whose viewId matches is marked, and
     * the entity's style type is saved.
     */
    private fun refReshLeftList(targetEntity: PatternEntity){
        if(!targetEntity.isCanSelect){
            Toast.makeText(weakReference.get(),R.string.no_can_select, Toast.LENGTH_SHORT).show()
            return
        }
        if(targetEntity.isSelect){
            return
        }
        for(item in leftAppItemList){
            item.isSelect = targetEntity.viewId==item.viewId
        }
        mLeftAdapter?.notifyDataSetChanged()
        AppShearData.getAppShearData().saveNumberOrImaegTypeBg(targetEntity.imageOrNumberTypeId)
    }
    /**
     * Unlike the left page, this runs even when the item is already selected, so every tap opens
     * the preview.
     */
    private fun refReshRightList(targetEntity: PatternEntity,position:Int){

       for(item in rightAppItemList){
           item.isSelect = targetEntity.viewId==item.viewId
       }
       rightAdapter?.notifyDataSetChanged()
        val currentType=AppShearData.getAppShearData().getSelectNumberOrImageType()
        // The two number types send 1 to the preview, and every other type sends IMAGEPD.
        when(currentType){
               numberpatternOneType,numberpatternTwoType->{
                          imagerOrNumber=1
               }
               else->{
                   imagerOrNumber= IMAGEPD
               }
        }
        // position is sent as the background index. It equals the item's viewId because the right
        // list has no header rows.
        mPatterPrviewIntent?.putExtra(selectBgResourceId,position)
        mPatterPrviewIntent?.putExtra(createpassworddata,imagerOrNumber)
        startActivity(mPatterPrviewIntent)
    }

    /**
     * position is an adapter position. On the left page it also counts header rows, which is why
     * refReshLeftList matches items by viewId rather than by position.
     */
    override fun recycleViewClickItem(position: Int) {
        if(currentPagerPosition==0){
            refReshLeftList(leftAppItemList[position])
        }else{
            refReshRightList(rightAppItemList[position],position)
        }
    }
}
