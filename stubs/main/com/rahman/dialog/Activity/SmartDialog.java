// Stand-in for SmartDialog (no registry serves it): a plain AlertDialog.
package com.rahman.dialog.Activity;

import android.app.AlertDialog;
import android.content.Context;

public class SmartDialog extends AlertDialog {
    public SmartDialog(Context context) {
        super(context);
    }
}
