// Stand-in for the popup library's entry class: its builder a_3 makes confirm popups on AlertDialog.
package q1;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;

import t1.c_2;

public class a_2 {
    public static class a_3 {
        private final Context context;
        private int navigationBarColor;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public a_3(Context context) {
            this.context = context;
        }

        /** Navigation bar colour of the popup's window. */
        public a_3 g(int color) {
            this.navigationBarColor = color;
            return this;
        }

        /** Destroy on dismiss: an AlertDialog is dropped after dismiss anyway. */
        public a_3 f(boolean value) {
            return this;
        }

        /** Back press dismisses the popup. */
        public a_3 d(boolean value) {
            this.dismissOnBackPressed = value;
            return this;
        }

        /** Touch outside dismisses the popup. */
        public a_3 e(boolean value) {
            this.dismissOnTouchOutside = value;
            return this;
        }

        public ConfirmPopupView b(String title, String content, c_2 onConfirm) {
            return c(title, content, onConfirm, null);
        }

        public ConfirmPopupView c(String title, String content, c_2 onConfirm, t1.a_2 onCancel) {
            return new ConfirmPopupView(context, title, content, onConfirm, onCancel, navigationBarColor,
                    dismissOnBackPressed, dismissOnTouchOutside);
        }
    }
}
