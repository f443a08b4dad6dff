// Stand-in for SmartDialog (no registry serves it): the button's callback.
package com.rahman.dialog.ListenerCallBack;

import com.rahman.dialog.Activity.SmartDialog;

public interface SmartDialogClickListener {
    void onClick(SmartDialog smartDialog);
}
