// Stand-in for SmartDialog (no registry serves it): builds the AlertDialog.
package com.rahman.dialog.Utilities;

import android.content.Context;
import android.content.DialogInterface;

import com.rahman.dialog.Activity.SmartDialog;
import com.rahman.dialog.ListenerCallBack.SmartDialogClickListener;

public class SmartDialogBuilder {
    private final SmartDialog m_dialog;

    // The dialog has a cancel button unless it is hidden.
    public SmartDialogBuilder(Context context) {
        m_dialog = new SmartDialog(context);
        setNegativeButtonHide(false);
    }

    public SmartDialogBuilder setTitle(String strTitle) { m_dialog.setTitle(strTitle); return this; }
    public SmartDialogBuilder setSubTitle(String strSubTitle) { m_dialog.setMessage(strSubTitle); return this; }
    // Spelled as the library spells it.
    public SmartDialogBuilder setCancalable(boolean bCancelable) { m_dialog.setCancelable(bCancelable); return this; }

    // A button without text is not shown.
    public SmartDialogBuilder setNegativeButtonHide(boolean bHide) {
        String strText = bHide ? null : m_dialog.getContext().getString(android.R.string.cancel);
        m_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, strText, (DialogInterface.OnClickListener) null);
        return this;
    }

    public SmartDialogBuilder setPositiveButton(String strText, SmartDialogClickListener listener) {
        m_dialog.setButton(DialogInterface.BUTTON_POSITIVE, strText, (d, which) -> listener.onClick(m_dialog));
        return this;
    }

    public SmartDialog build() {
        return m_dialog;
    }
}
