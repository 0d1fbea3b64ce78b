/*
 * Lets the user pick two security questions from two drop-down lists, type an answer for each, and
 * save all four values through AppShearData. Each question block is an included layout with a
 * label, an arrow that shows or hides a RecyclerView of questions, and an answer field. Both lists
 * report taps to this activity, and selelctRecycleType, set when a list is opened, tells
 * recycleViewClickItem which list a tapped row came from. The question lists start empty and are
 * filled from string arrays by a background task. The bottom button checks the inputs in a fixed
 * order before anything is saved.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import belnotix.funs.privmes.applock.CreateFlogotRecycleAdapter
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.MyScreenUtils

/**
 * 设置密码忘记时选择的问题
 * 记录每个问题选择的答案;
 */
class CreateFolgotPdActivity : Activity(), View.OnClickListener, IRecycleItemClick {


    private var queueOneText: TextView? = null
    private var queueTwoText: TextView? = null
    private var inputOneText: EditText? = null
    private var oneAnswor: String? = null
    private var twoAnswor: String? = null
    private var inputTwoText: EditText? = null
    private var queueOneRightButn: ImageView? = null
    private var queueTwoRightButn: ImageView? = null
    private var onequeueRecycleView: RecyclerView? = null
    private var twoqueueRecycleView: RecyclerView? = null
    private var queueOneView: View? = null
    private var queueTwoView: View? = null
    var oneAdapterList: MutableList<String>? = null
    var towAapterList: MutableList<String>? = null
    private var mOneAdapter: CreateFlogotRecycleAdapter? = null
    private var mTwoAdapter: CreateFlogotRecycleAdapter? = null
    /**
     * 0 means list one and 1 means list two. It changes only when a list is opened, and it starts
     * at 0.
     */
    private var selelctRecycleType = 0
    /**
     * Used as the Context for toasts, layout managers and the screen helper call.
     */
    private var weakReference: WeakReference<Activity>? = null
    /**
     * Holds the question text picked from each list. It stays null until a row is tapped, and
     * saving needs both to be non-empty.
     */
    private var selectOneQueueText: String? = null
    private var selectTwoQueueText: String? = null

    /**
     * Makes sure the label colour is set only on the first pick for each question.
     */
    private var isSetOneTextColor = false
    private var isSetTwoTextColor = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        MyScreenUtils.hidWidowForActivity(weakReference?.get())
        setContentView(R.layout.activity_createflogotpd)
        findViewById<View>(R.id.title_back_image).setOnClickListener(this)
        findViewById<View>(R.id.bottom_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.title_name).setText(R.string.set_password_queue)
        // Both blocks use the same child IDs, so each lookup must go through its block view.
        // Calling findViewById on the activity would return the first match only.
        queueOneView = findViewById<View>(R.id.queueone_layout)
        queueTwoView = findViewById<View>(R.id.queuetwo_layout)
        queueOneView!!.findViewById<TextView>(R.id.queutext).setText(R.string.flogot_que_one)
        queueOneText = queueOneView!!.findViewById<TextView>(R.id.queuetexts)
        queueOneRightButn = queueOneView!!.findViewById<ImageView>(R.id.right_doview)
        inputOneText = queueOneView!!.findViewById<EditText>(R.id.inputtext)
        onequeueRecycleView = queueOneView!!.findViewById<RecyclerView>(R.id.select_queue_recycle)
        queueOneRightButn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This branch opens the list when it is hidden. Opening one list hides the other
                // and sets selelctRecycleType, so a tap on a row is read against this question's
                // list.
                if (View.INVISIBLE == onequeueRecycleView!!.visibility) {
                    selelctRecycleType = 0
                    onequeueRecycleView!!.visibility = View.VISIBLE
                    mOneAdapter!!.notifyDataSetChanged()
                    twoqueueRecycleView!!.visibility = View.INVISIBLE
                    setOneTitleTextStatus(true)
                } else {
                    onequeueRecycleView!!.visibility = View.INVISIBLE
                    setOneTitleTextStatus(false)
                }
            }
        })
        queueTwoView!!.findViewById<TextView>(R.id.queutext).setText(R.string.flogot_que_two)
        queueTwoText = queueTwoView!!.findViewById<TextView>(R.id.queuetexts)
        queueTwoRightButn = queueTwoView!!.findViewById<ImageView>(R.id.right_doview)
        inputTwoText = queueTwoView!!.findViewById<EditText>(R.id.inputtext)
        twoqueueRecycleView = queueTwoView!!.findViewById<RecyclerView>(R.id.select_queue_recycle)
        queueTwoRightButn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Works like block one, but sets selelctRecycleType to 1 and hides list one.
                if (View.INVISIBLE == twoqueueRecycleView!!.visibility) {
                    selelctRecycleType = 1
                    twoqueueRecycleView!!.visibility = View.VISIBLE
                    mTwoAdapter!!.notifyDataSetChanged()
                    onequeueRecycleView!!.visibility = View.INVISIBLE
                    setTwoTitleTextStatus(true)
                } else {
                    twoqueueRecycleView!!.visibility = View.INVISIBLE
                    setTwoTitleTextStatus(false)
                }
            }
        })
        // Each RecyclerView needs its own LayoutManager instance. mLayoutManager2 keeps the
        // default vertical orientation.
        val mLayoutManager = LinearLayoutManager(weakReference?.get())
        mLayoutManager.orientation = RecyclerView.VERTICAL
        onequeueRecycleView!!.layoutManager = mLayoutManager
        oneAdapterList = ArrayList()
        // The adapter is given the same list instance that is later filled by addAll, so it sees
        // the added questions without a new list.
        mOneAdapter = CreateFlogotRecycleAdapter(oneAdapterList!!, this)
        onequeueRecycleView!!.adapter = mOneAdapter
        val mLayoutManager2 = LinearLayoutManager(weakReference?.get())
        twoqueueRecycleView!!.layoutManager = mLayoutManager2
        towAapterList = ArrayList()
        mTwoAdapter = CreateFlogotRecycleAdapter(towAapterList!!, this)
        twoqueueRecycleView!!.adapter = mTwoAdapter
        // Only one task is submitted. shutdown still lets that task run to completion and then
        // releases the pool's thread.
        val threadPool = Executors.newFixedThreadPool(6)
        threadPool.execute(object : Runnable {
            override fun run() {
                val oneQuesArry = resources.getStringArray(R.array.flogots_queue_one_txt)
                val twoQuesArry = resources.getStringArray(R.array.flogot_queue_two_txt)
                // Posting the additions keeps all changes to the adapters' lists on the main
                // thread, where the RecyclerViews read them.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // Nothing is notified here. The rows appear because each arrow handler
                        // calls notifyDataSetChanged when it opens its list.
                        oneAdapterList!!.addAll(oneQuesArry)
                        towAapterList!!.addAll(twoQuesArry)
                    }
                })
            }
        })
        threadPool.shutdown()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_image -> finish()
            // The checks stop at the first failure and show a toast. For example, if question one
            // is picked and question two is not, the sleect_two_queue toast shows and the answers
            // are not read.
            R.id.bottom_btn -> if (TextUtils.isEmpty(selectOneQueueText)) {
                Toast.makeText(weakReference?.get(), R.string.sleect_one_queue, Toast.LENGTH_SHORT).show()
                return
            } else if (TextUtils.isEmpty(selectTwoQueueText)) {
                Toast.makeText(weakReference?.get(), R.string.sleect_two_queue, Toast.LENGTH_SHORT).show()
                return
            } else {
                // The answers are taken as typed. TextUtils.isEmpty treats only null or zero
                // length as empty, so an answer of spaces passes.
                oneAnswor = inputOneText!!.text.toString()
                if (TextUtils.isEmpty(oneAnswor)) {
                    Toast.makeText(weakReference?.get(), R.string.input_one_answer, Toast.LENGTH_SHORT).show()
                    return
                }
                twoAnswor = inputTwoText!!.text.toString()
                if (TextUtils.isEmpty(twoAnswor)) {
                    Toast.makeText(weakReference?.get(), R.string.input_two_answer, Toast.LENGTH_SHORT).show()
                    return
                }
                // This is reached only when both questions and both answers are present. The
                // screen closes right after the save.
                AppShearData.getAppShearData().saveQueueOneData(selectOneQueueText)
                AppShearData.getAppShearData().saveQueueTwoData(selectTwoQueueText)
                AppShearData.getAppShearData().saveAnwerOneData(oneAnswor)
                AppShearData.getAppShearData().saveAnwerTwoData(twoAnswor)
                finish()
            }
        }
    }

    /**
     * Swaps the label's background to show whether its list is open (true) or closed (false).
     */
    private fun setOneTitleTextStatus(isOpen: Boolean) {
        if (isOpen) {
            queueOneText!!.setBackgroundResource(R.drawable.flow__newspds_bg)
        } else {
            queueOneText!!.setBackgroundResource(R.drawable.flow_pds_bg)
        }
    }

    private fun setTwoTitleTextStatus(isOpen: Boolean) {
        if (isOpen) {
            queueTwoText!!.setBackgroundResource(R.drawable.flow__newspds_bg)
        } else {
            queueTwoText!!.setBackgroundResource(R.drawable.flow_pds_bg)
        }
    }

    /**
     * The position indexes into the list chosen by selelctRecycleType. A row can be tapped only
     * while its list is visible, and opening a list sets the type, so the two match. For example,
     * if list two is opened (type 1) and row 2 is tapped, towAapterList[2] becomes
     * selectTwoQueueText and list two closes.
     */
    override fun recycleViewClickItem(position: Int) {
        if (selelctRecycleType == 0) {
            selectOneQueueText = oneAdapterList!![position]
            queueOneText!!.text = selectOneQueueText
            onequeueRecycleView!!.visibility = View.INVISIBLE
            if (!isSetOneTextColor) {
                // The label colour is set on the first pick only. Later picks skip this call
                // because the flag is already true.
                queueOneText!!.setTextColor(Color.parseColor("#13151F"))
                isSetOneTextColor = true
            }
            setOneTitleTextStatus(false)
        } else {
            selectTwoQueueText = towAapterList!![position]
            // Mirrors the branch for list one: it stores the pick, shows it in the label, closes
            // list two and resets its label background.
            queueTwoText!!.setText(selectTwoQueueText)
            twoqueueRecycleView!!.visibility = View.INVISIBLE
            if (!isSetTwoTextColor) {
                queueTwoText!!.setTextColor(Color.parseColor("#13151F"))
                isSetTwoTextColor = true
            }
            setTwoTitleTextStatus(false)
        }
    }
}
