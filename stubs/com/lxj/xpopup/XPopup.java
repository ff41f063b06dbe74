// Stand-in for the XPopup library's entry class: its Builder makes confirm popups on AlertDialog.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    public static class Builder {
        private final Context context;
        private int navigationBarColor;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Navigation bar colour of the popup's window. */
        public Builder navigationBarColor(int color) {
            this.navigationBarColor = color;
            return this;
        }

        /** Destroy on dismiss: an AlertDialog is dropped after dismiss anyway. */
        public Builder isDestroyOnDismiss(boolean value) {
            // The value is ignored here; in XPopup it decides whether the popup is released after
            // dismissal and so cannot be shown again.
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            this.dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            this.dismissOnTouchOutside = value;
            return this;
        }

        public ConfirmPopupView asConfirm(String title, String content, OnConfirmListener onConfirm) {
            return asConfirm(title, content, onConfirm, null);
        }

        public ConfirmPopupView asConfirm(String title, String content, OnConfirmListener onConfirm, OnCancelListener onCancel) {
            return new ConfirmPopupView(context, title, content, onConfirm, onCancel, navigationBarColor,
                    dismissOnBackPressed, dismissOnTouchOutside);
        }
    }
}
