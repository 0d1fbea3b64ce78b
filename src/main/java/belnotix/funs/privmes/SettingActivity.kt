/*
 * Runs the settings screen, where the user sees which lock type is active (number or image
 * password), switches between the two, opens password creation for either type, opens
 * CreateFolgotPdActivity, or shares the app. The active type is read from AppShearData and cached
 * in isNumber by checkNumberOrImageStatus. That method runs in onCreate, in onNewIntent and after
 * a successful switch, so the cache and the selected key follow the stored value. One launch
 * intent for CreatePassWordActivity is kept in a field and reused, with its extra rewritten before
 * each start.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.IMAGEPD
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.createpassworddata

class SettingActivity :Activity(), View.OnClickListener {
    private lateinit var mNumberKey: TextView
    private lateinit var mImageKey: TextView
    /**
     * Created on first use and then reused. Each putExtra writes the same key, so the value from
     * the latest click is the one sent.
     */
    private var createPassWordIntent: Intent? = null
    /**
     * A single Toast is kept so repeated switches change its text rather than create another toast
     * object.
     */
    var mainToast: Toast?=null
    private lateinit var numberTextView: TextView
    private lateinit var imageTextView: TextView
    private lateinit var createFloteView: TextView
    /**
     * Cached lock type. onClick decides which password must already exist from this value, so it
     * must be refreshed after every change to the stored type.
     */
    var isNumber=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyScreenUtils.hidWidowForActivity(this)
        setContentView(R.layout.activity_settinglayout)
        findViewById<View>(R.id.title_back_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.title_name).setText(R.string.setting_text)
        mNumberKey=findViewById(R.id.numberkey)
        mImageKey=findViewById(R.id.imagekey)

        numberTextView=findViewById(R.id.number_password)
        numberTextView.setOnClickListener(this)
        imageTextView=findViewById(R.id.image_password)
        imageTextView.setOnClickListener(this)
        createFloteView=findViewById(R.id.create_queue)
        createFloteView.setOnClickListener(this)
        findViewById<View>(R.id.sheartxt).setOnClickListener(this)
        findViewById<View>(R.id.toptextview).setOnClickListener(this)
        // Syncs the two keys with the stored type on first show, without a toast.
        checkNumberOrImageStatus(false)
        findViewById<View>(R.id.rightviews).setOnClickListener(this)
    }
    /**
     * Reads the stored type and marks exactly one of mNumberKey and mImageKey as selected. When
     * isNeddToast is true, it also shows which type is now active.
     */
    private fun checkNumberOrImageStatus(isNeddToast:Boolean){
        val appShearData=AppShearData.getAppShearData()
        isNumber=appShearData.isNumberPassWord()
        if(isNumber){
            mNumberKey.isSelected=true
            mImageKey.isSelected=false
            if (isNeddToast){
                // Creates the toast once, then only swaps its text. In both cases the same toast
                // instance is shown.
                if(mainToast==null){
                    mainToast=Toast.makeText(this,R.string.isnumberpd,Toast.LENGTH_SHORT)
                }else{
                    mainToast?.setText(R.string.isnumberpd)
                }
                mainToast!!.show()
            }
        }else{
            mNumberKey.isSelected=false
            mImageKey.isSelected=true
            if (isNeddToast){
                if(mainToast==null){
                    mainToast=Toast.makeText(this,R.string.isimagepd,Toast.LENGTH_SHORT)
                }else{
                    mainToast?.setText(R.string.isimagepd)
                }
                mainToast!!.show()
            }
        }
    }
    /**
     * When a new intent reaches this existing instance, it re-reads the stored type, so isNumber
     * and the selection are not stale after another screen changed it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkNumberOrImageStatus(false)
    }
    override fun onClick(v: View) {
        when(v.id){
            // Both views act as the same switch.
            R.id.toptextview,R.id.rightviews->{
                // Switching the lock type requires the other password to exist first
                if(isNumber){
                    val appShearData=  AppShearData.getAppShearData()
                    if(TextUtils.isEmpty(
                            appShearData.getImageUserPassWordData())){
                        Toast.makeText(this,"Please create a pattern password first",Toast.LENGTH_SHORT).show()
                        if (createPassWordIntent == null) {
                            createPassWordIntent = Intent(this, CreatePassWordActivity::class.java)
                        }
                        // Overwrites any extra left from an earlier click on the reused intent.
                        createPassWordIntent?.putExtra(createpassworddata, IMAGEPD)
                        startActivity(createPassWordIntent)
                        // Returns without saving the type. After creating the missing password,
                        // the user must tap the switch again.
                        return
                    }
                }else{
                    val appShearData=  AppShearData.getAppShearData()
                    if(TextUtils.isEmpty(
                            appShearData.getNumberUserPassWordData())){
                        Toast.makeText(this,"Please create a digital password first",Toast.LENGTH_SHORT).show()
                        if (createPassWordIntent == null) {
                            createPassWordIntent = Intent(this, CreatePassWordActivity::class.java)
                        }
                        // Sends the same extra value that the number_password button sends.
                        createPassWordIntent?.putExtra(createpassworddata, 1)
                        startActivity(createPassWordIntent)
                        return
                    }
                }
                // Saves the opposite of the cached type. For example, with isNumber true it saves
                // false. On success the stored value is re-read, which flips isNumber and the
                // selection and shows a toast.
                if( AppShearData.getAppShearData().savePassWordType(!isNumber)){
                    checkNumberOrImageStatus(true)
                }else{
                    // When the save reports failure, the stored type, isNumber and the selection
                    // are left as they were.
                    Toast.makeText(this,"check Fail",Toast.LENGTH_SHORT).show()
                }
            }
            R.id.number_password->{
                if (createPassWordIntent == null) {
                    createPassWordIntent = Intent(this, CreatePassWordActivity::class.java)
                }
                createPassWordIntent?.putExtra(createpassworddata, 1)
                startActivity(createPassWordIntent)
            }
            R.id.image_password->{
                if (createPassWordIntent == null) {
                    createPassWordIntent = Intent(this, CreatePassWordActivity::class.java)
                }
                createPassWordIntent?.putExtra(createpassworddata, IMAGEPD)
                startActivity(createPassWordIntent)
            }
            R.id.create_queue->{
                // Starts the screen with no extras.
                startActivity(Intent(this,CreateFolgotPdActivity::class.java))
            }
            R.id.sheartxt->{
                // Shares plain text made of the shr_txt string followed by a store page address
                // ending in this app's packageName. A chooser lets the user pick the target app.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.shear_txt)+"https://play.google.com/store/apps/details?id="+packageName
                )
                startActivity(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.setting_shear_data_to)
                    )
                )
            }
        }
    }
}
