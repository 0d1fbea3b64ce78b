/*
 * A themed dialog with three clickable views that all lead to the same action: the dialog closes
 * itself and then notifies the callback given at construction. With a null callback the clicks do
 * nothing and the dialog stays open.
 */
package belnotix.funs.privmes.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import belnotix.funs.privmes.R;

public class PermissDialog extends Dialog{

    public interface PermissDialogClickBack {
        void onPermissOkClick();
    }

    /**
     * Set once in the constructor and may be null; toPermissData checks it before doing anything.
     */
    private final PermissDialogClickBack mPermissDialogClickBack;

    public PermissDialog(Context context, PermissDialogClickBack permissDialogClickBack) {
        super(context, R.style.lock_permiss_dialog_styles);
        mPermissDialogClickBack = permissDialogClickBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permiss);
        findViewById(R.id.appclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPermissData();
            }
        });
        findViewById(R.id.switchs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPermissData();
            }
        });
        findViewById(R.id.to_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPermissData();
            }
        });
    }

    /**
     * Dismisses before calling back, so the dialog is already closing when the callback runs.
     */
    private void toPermissData() {
        if (mPermissDialogClickBack != null) {
            dismiss();
            mPermissDialogClickBack.onPermissOkClick();
        }
    }
}
