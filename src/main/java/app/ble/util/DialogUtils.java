/*
 * Builds two kinds of dialog: a message dialog pinned to the bottom of the screen and a spinner
 * progress dialog. The message dialog fills the screen width, keeps 20 px of horizontal padding
 * and sits 20 px above the bottom edge. It can't be dismissed by the back key or an outside touch,
 * so the caller must dismiss it in code. The progress dialog ignores outside touches but can be
 * cancelled with the back key.
 */
package app.ble.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * @Description: 对话框工具类，创建消息对话框和进度对话框。
 */
public class DialogUtils {

    public static Dialog createMessageDialog(Context mContext, String msg) {
        Dialog sweetDialog = new Dialog(mContext, R.style.message_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_delete_onnet, null);
        TextView tvMessage = view.findViewById(R.id.dlg_message);
        tvMessage.setText(msg);
        sweetDialog.setContentView(view);
        Window dlgWindow = sweetDialog.getWindow();
        // Window settings are applied only when the dialog has a window; otherwise it keeps the
        // style's default placement.
        if (dlgWindow != null) {
            dlgWindow.setGravity(Gravity.BOTTOM);
            View dlgDecorView = dlgWindow.getDecorView();
            dlgDecorView.setPadding(20, 0,20, 0);
            WindowManager.LayoutParams dlgLayoutParams = dlgWindow.getAttributes();
            dlgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dlgLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // With BOTTOM gravity, y is measured upward from the bottom edge.
            dlgLayoutParams.y = 20;
            dlgWindow.setAttributes(dlgLayoutParams);
        }
        sweetDialog.setCanceledOnTouchOutside(false);
        sweetDialog.setCancelable(false);
        return sweetDialog;
    }

    public  static ProgressDialog createProgressDialog(Activity activity , String msg){
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // The same animated drawable is used for the spinner in both its indeterminate and
        // progress states.
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(activity,R.drawable.anim_progrss_bar));
        progressDialog.setProgressDrawable(ContextCompat.getDrawable(activity,R.drawable.anim_progrss_bar));
        progressDialog.setCancelable(true);
        return progressDialog;
    }

}
