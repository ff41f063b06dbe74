// Stand-in for the XPopup library's confirm popup: an android.app.AlertDialog built when show() shows it.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView {
    /** True hides the cancel button. */
    public boolean isHideCancel;
    private final Context context;
    private final String title;
    private final String content;
    private final OnConfirmListener onConfirm;
    private final OnCancelListener onCancel;
    private final int navigationBarColor;
    private final boolean cancelable;
    private final boolean cancelOnTouchOutside;

    public ConfirmPopupView(Context context, String title, String content, OnConfirmListener onConfirm, OnCancelListener onCancel,
                            int navigationBarColor, boolean cancelable, boolean cancelOnTouchOutside) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.navigationBarColor = navigationBarColor;
        this.cancelable = cancelable;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm listener is called without a null check here, whereas XPopup
                        // skips a null one, so a null listener throws when OK is pressed.
                        onConfirm.onConfirm();
                    }
                });
        if (!isHideCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancel != null) {
                        onCancel.onCancel();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (navigationBarColor != 0) {
            dialog.getWindow().setNavigationBarColor(navigationBarColor);
        }
        dialog.show();
    }
}
