/*
 * Runs a four-digit numeric PIN keypad in either create or verify mode. Each key press in onClick
 * goes to checkNumberTitleStatus, which edits the in-progress digit list and lights four indicator
 * images, then to checkListStatus, which acts only once four digits are held. Create mode takes
 * the PIN twice, keeping the first entry in a second list, and saves it through AppShearData only
 * when both entries match. Verify mode compares the entry with the stored PIN; with an Activity it
 * opens MainActivity, and without one it unlocks the package set by setShowPackageName and
 * broadcasts closewindowbroadcast. Every press is ignored while the password TextView is null.
 */
package belnotix.funs.privmes.applock.widgetview

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import belnotix.funs.privmes.MainActivity
import belnotix.funs.privmes.R
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.patternview.numberpatternTwoType
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.closewindowbroadcast
import belnotix.funs.privmes.utils.myapplications

/**
 * numberView holds the four indicator images, and numberKeyView holds the ten digit keys plus
 * delete and backs. A null activity makes a correct PIN and the back key work through broadcasts
 * instead of finishing an Activity, and isCreatePd picks create mode.
 */
class NumberKeyDoView(numberView: View, numberKeyView: View,
                      passowrdShowView: TextView?, activity: Activity?, isCreatePd: Boolean) : View.OnClickListener {

    /**
     * First full entry in create mode, copied from temePassWordArray after four digits; it stays
     * empty until then and is cleared on a mismatch.
     */
    private var savePassWordArray: MutableList<Int>? = null
    /**
     * Digits typed so far, oldest first; its size drives the indicator images.
     */
    private var temePassWordArray: MutableList<Int>? = null
    private var isCreatePassWord = true
    private var mNumberKeyView: View? = null
    private var mNumberView: View? = null
    private var numberOneImage: ImageView? = null
    private var numberTwoImage: ImageView? = null
    private var numberThreeImage: ImageView? = null
    private var numberForImage: ImageView? = null
    private var mPassWordText: TextView? = null
    private var mActivity: Activity? = null
    /**
     * Package unlocked on a correct PIN when no Activity was given. It is read with !!, so in that
     * case it must be set before the fourth digit.
     */
    private var showPackageName: String? = null

    fun setShowPackageName(showPackName: String) {
        this.showPackageName = showPackName
    }

    init {
        isCreatePassWord = true
        this.mNumberKeyView = numberKeyView
        this.mNumberView = numberView
        this.mPassWordText = passowrdShowView
        this.mActivity = activity
        // Overrides the default assigned above, so the constructor argument alone decides the
        // mode.
        this.isCreatePassWord = isCreatePd
        // Registers the listeners and creates both lists, which the other methods dereference with
        // !!.
        numberViewInit()
    }

    /**
     *数字键盘初始化
     */
    private fun numberViewInit() {
        this.numberOneImage = mNumberView!!.findViewById(R.id.one_password_numberimage)
        this.numberTwoImage = mNumberView!!.findViewById(R.id.two_password_numberimage)
        this.numberThreeImage = mNumberView!!.findViewById(R.id.three_password_numberimage)
        this.numberForImage = mNumberView!!.findViewById(R.id.four_password_numberimage)
        val mNumberViewOne = mNumberKeyView!!.findViewById<TextView>(R.id.onetext)
        val mNumberViewTwo = mNumberKeyView!!.findViewById<TextView>(R.id.twotext)
        val mNumberViewThree = mNumberKeyView!!.findViewById<TextView>(R.id.threetext)
        val mNumberViewFour = mNumberKeyView!!.findViewById<TextView>(R.id.fourtext)
        val mNumberViewFive = mNumberKeyView!!.findViewById<TextView>(R.id.fivetext)
        val mNumberViewSix = mNumberKeyView!!.findViewById<TextView>(R.id.sixtext)
        val mNumberViewSeven = mNumberKeyView!!.findViewById<TextView>(R.id.seventext)
        val mNumberViewEight = mNumberKeyView!!.findViewById<TextView>(R.id.nighttext)
        val mNumberViewNine = mNumberKeyView!!.findViewById<TextView>(R.id.ninetext)
        val mNumberViewZero = mNumberKeyView!!.findViewById<TextView>(R.id.zerotext)
        mNumberViewOne.setOnClickListener(this)
        mNumberViewTwo.setOnClickListener(this)
        mNumberViewThree.setOnClickListener(this)
        mNumberViewFour.setOnClickListener(this)
        mNumberViewFive.setOnClickListener(this)
        mNumberViewSix.setOnClickListener(this)
        mNumberViewSeven.setOnClickListener(this)
        mNumberViewEight.setOnClickListener(this)
        mNumberViewNine.setOnClickListener(this)
        mNumberViewZero.setOnClickListener(this)
        setTShowTextBg(mNumberViewOne)
        setTShowTextBg(mNumberViewTwo)
        setTShowTextBg(mNumberViewThree)
        setTShowTextBg(mNumberViewFour)
        setTShowTextBg(mNumberViewFive)
        setTShowTextBg(mNumberViewSix)
        setTShowTextBg(mNumberViewSeven)
        setTShowTextBg(mNumberViewEight)
        setTShowTextBg(mNumberViewNine)
        setTShowTextBg(mNumberViewZero)
        // delete sends -1 and backs leaves the screen; see onClick.
        mNumberKeyView!!.findViewById<TextView>(R.id.delete).setOnClickListener(this)
        mNumberKeyView!!.findViewById<TextView>(R.id.backs).setOnClickListener(this)
        savePassWordArray = ArrayList<Int>()
        temePassWordArray = ArrayList<Int>()
    }

    /**
     * 设置显示数字的背景形状
     */
    private fun setTShowTextBg(showText: TextView) {
        // The second number pattern type selects the alternate key background. Any other value,
        // including an unset one, falls back to the default shape.
        if (numberpatternTwoType == AppShearData.getAppShearData().getSelectNumberOrImageType()) {
            showText.setBackgroundResource(R.drawable.number_two_key_bg)
        } else {
            showText.setBackgroundResource(R.drawable.number_key_bg)
        }
    }

    /**
     * 清除所有密码位的选中状态
     */
    private fun checkNumberInitStatus() {
        // Used when the entry becomes empty; the enabled state is left alone.
        numberOneImage!!.isSelected = false
        numberTwoImage!!.isSelected = false
        numberThreeImage!!.isSelected = false
        numberForImage!!.isSelected = false
    }

    /**
     * 校验数字的输入长度
     */
    private fun checkNumberTitleStatus(isErrorImage: Boolean, inputNumber: Int) {
        // Without a password TextView the press is dropped before the digit is recorded.
        if (null == mPassWordText) {
            return
        }
        var isSave = false
        // -1 is the delete code. It removes the last digit if there is one, and on an empty list
        // it still counts as a change, so the indicators refresh.
        if (-1 == inputNumber) {
            if (temePassWordArray!!.size > 0) {
                temePassWordArray!!.removeAt(temePassWordArray!!.size - 1)
            }
            isSave = true
        } else {
            // ArrayList.add returns true, so every digit press goes on to redraw and check.
            isSave = temePassWordArray!!.add(inputNumber)
        }
        if (isSave) {
            val size = temePassWordArray!!.size
            // Error mode disables all four indicators without changing their selected state; the
            // next normal press re-enables them and redraws from the list size.
            if (isErrorImage) {
                numberOneImage!!.setEnabled(false)
                numberTwoImage!!.setEnabled(false)
                numberThreeImage!!.setEnabled(false)
                numberForImage!!.setEnabled(false)
            } else {
                numberOneImage!!.setEnabled(true)
                numberTwoImage!!.setEnabled(true)
                numberThreeImage!!.setEnabled(true)
                numberForImage!!.setEnabled(true)
                // The number of selected indicators equals the digits held, e.g. size 2 lights the
                // first two; sizes above four match no branch and leave the indicators as they
                // are.
                when (size) {
                    0 -> {
                        checkNumberInitStatus()
                    }
                    1 -> {
                        numberOneImage!!.isSelected = true
                        numberTwoImage!!.isSelected = false
                        numberThreeImage!!.isSelected = false
                        numberForImage!!.isSelected = false
                    }
                    2 -> {
                        numberOneImage!!.isSelected = true
                        numberTwoImage!!.isSelected = true
                        numberThreeImage!!.isSelected = false
                        numberForImage!!.isSelected = false
                    }
                    3 -> {
                        numberOneImage!!.isSelected = true
                        numberTwoImage!!.isSelected = true
                        numberThreeImage!!.isSelected = true
                        numberForImage!!.isSelected = false
                    }
                    4 -> {
                        numberOneImage!!.isSelected = true
                        numberTwoImage!!.isSelected = true
                        numberThreeImage!!.isSelected = true
                        numberForImage!!.isSelected = true
                    }
                }
            }
            // Runs after every change, including deletes, but checkListStatus acts only at size
            // four.
            checkListStatus(size, savePassWordArray!!.size)
        }
    }

    private fun checkListStatus(tempListSize: Int, saveListSize: Int) {
        if (mPassWordText == null) {
            return
        } else if (isCreatePassWord) {
            // Second entry complete: compare it with the first.
            if (4 == tempListSize && 4 == saveListSize) {
                // The lists compare through toString, so order matters, e.g. [1, 2, 3, 4] and [1,
                // 2, 4, 3] differ.
                if (temePassWordArray!!.toString() != savePassWordArray!!.toString()) {
                    temePassWordArray!!.clear()
                    savePassWordArray!!.clear()
                    mPassWordText!!.setText(myapplications!!.resources.getString(R.string.passowrd_no_reads))
                    Toast.makeText(myapplications, myapplications!!.resources.getString(R.string.passowrd_no_reads), Toast.LENGTH_LONG).show()
                    // Both lists are already empty here, so this call removes nothing, disables
                    // the indicators and reaches checkListStatus(0, 0), which matches no branch
                    // and ends the recursion.
                    checkNumberTitleStatus(true, -1)
                } else {
                    // Each element is one digit from 0 to 9, so [1, 2, 3, 4] becomes "1234", the
                    // same form verify mode builds and compares.
                    val primData = savePassWordArray!![0].toString() + savePassWordArray!![1].toString() +
                            savePassWordArray!![2].toString() + savePassWordArray!![3].toString()
                    AppShearData.getAppShearData().saveNumberUserPassWordData(primData)
                    AppShearData.getAppShearData().savePassWordType(true)
                    Toast.makeText(myapplications, R.string.set_success, Toast.LENGTH_LONG).show()
                    // mActivity is dereferenced with !!, so create mode needs a non-null Activity.
                    val mainIntent = Intent(mActivity, MainActivity::class.java)
                    mActivity!!.startActivity(mainIntent)
                    mActivity!!.finish()

                }
            } else if (4 == tempListSize && saveListSize == 0) {
                mPassWordText!!.setText(myapplications!!.resources.getString(R.string.image_argin_passowrd))
                Toast.makeText(myapplications, myapplications!!.resources.getString(R.string.image_argin_passowrd), Toast.LENGTH_LONG).show()
                // addAll returns true because the source holds four digits, so the temp list is
                // cleared for the second entry; the indicators stay lit until the next key press
                // redraws them.
                if (savePassWordArray!!.addAll(temePassWordArray!!)) {
                    temePassWordArray!!.clear()
                }
            }
        } else {
            // Verify mode: build the same four-character string as create mode and compare it with
            // the stored one.
            if (4 == tempListSize) {
                val usePassWord = AppShearData.getAppShearData().getUserPassWordData()
                val primPassWord = temePassWordArray!![0].toString() + temePassWordArray!![1].toString() +
                        temePassWordArray!![2].toString() + temePassWordArray!![3].toString()
                // Plain string equality, so a null stored value never matches.
                if (primPassWord == usePassWord) {
                    if (mActivity != null) {
                        val mainIntents = Intent(mActivity, MainActivity::class.java)
                        mActivity!!.startActivity(mainIntents)
                        mActivity!!.finish()
                    } else {
                        //密码正确，解除该应用的锁定并关闭锁屏窗口
                        MyDataBaseMessage.getInstance().getAppListTables().updateOneDbOpenCloseLock(false, showPackageName!!)
                        AppShearData.getAppShearData().saveLastAppPackageNames(showPackageName!!)
                        myapplications!!.sendBroadcast(Intent(closewindowbroadcast))
                    }
                } else {
                    // Wrong PIN: clear the entry, show the error, then redraw the indicators in
                    // the error state through the delete path.
                    temePassWordArray!!.clear()
                    mPassWordText!!.setText(myapplications!!.resources.getString(R.string.password_error_argins))
                    Toast.makeText(myapplications, myapplications!!.resources.getString(R.string.password_error_argins), Toast.LENGTH_LONG).show()
                    checkNumberTitleStatus(true, -1)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backs -> {
                // Inside an Activity, back just finishes it; otherwise it sends the user to the
                // home screen and closes the lock window.
                if (mActivity != null) {
                    mActivity!!.finish()
                } else {
                    goHomeForAppLockWindow()
                    myapplications!!.sendBroadcast(Intent(closewindowbroadcast))
                }

            }
            R.id.onetext -> checkNumberTitleStatus(false, 1)
            R.id.twotext -> checkNumberTitleStatus(false, 2)
            R.id.threetext -> checkNumberTitleStatus(false, 3)
            R.id.fourtext -> checkNumberTitleStatus(false, 4)
            R.id.fivetext -> checkNumberTitleStatus(false, 5)
            R.id.sixtext -> checkNumberTitleStatus(false, 6)
            R.id.seventext -> checkNumberTitleStatus(false, 7)
            // nighttext is the eight key.
            R.id.nighttext -> checkNumberTitleStatus(false, 8)
            R.id.ninetext -> checkNumberTitleStatus(false, 9)
            R.id.zerotext -> checkNumberTitleStatus(false, 0)
            // -1 marks delete for checkNumberTitleStatus.
            R.id.delete -> checkNumberTitleStatus(false, -1)

        }
    }

    private fun goHomeForAppLockWindow() {
        try {
            val mHomeIntent = Intent(Intent.ACTION_MAIN)
            mHomeIntent.addCategory(Intent.CATEGORY_HOME)
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an Activity.
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            myapplications!!.startActivity(mHomeIntent)
        } catch (e: Exception) {
            // A failure to launch home is only logged; the close broadcast in onClick still runs
            // afterwards.
            Log.e("appLock", "e==" + e.message)
        }
    }


}
