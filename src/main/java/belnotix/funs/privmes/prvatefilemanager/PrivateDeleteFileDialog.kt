/*
 * Shows a full-screen, title-less confirmation dialog and reports the answer through IDeleteBack:
 * the ok view sends true, the cancel view sends false, and either then dismisses the dialog.
 */
package belnotix.funs.privmes.prvatefilemanager

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import belnotix.funs.privmes.R
import belnotix.funs.privmes.interfaces.IDeleteBack

class PrivateDeleteFileDialog(activity: Activity,deleteBack:IDeleteBack): Dialog(activity, R.style.delete_dialog_styles) {
    private var mActivity:Activity=activity
    private var mIDeleteBack:IDeleteBack?=deleteBack
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requestWindowFeature has to run before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val  views=LayoutInflater.from(mActivity).inflate(R.layout.dialog_deletelayout,null)
        setContentView(views)
        this.findViewById<View>(R.id.okdelete).setOnClickListener {
            // The callback fires before dismiss, so the listener gets the answer while the dialog
            // is still showing.
            mIDeleteBack?.deleteBack(true)
            dismiss()
        }
        this.findViewById<View>(R.id.cancledelete).setOnClickListener {
            mIDeleteBack?.deleteBack(false)
            dismiss()
        }

    }
}
