/*
 * Shows a download progress screen that follows ProgressEvent posts on EventBus. Type 1 updates
 * the percentage text and the bar. Types 2 and 3 show a success or failure toast and close the
 * screen. The back key is swallowed with a caution toast, so the screen ends only through those
 * events, and finish applies the theme's activity close animations.
 */
package com.valdalix.carremotecontrol;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;

import event.ProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView progressText;
    protected int closeEnterAnimRes;
    protected int closeExitAnimRes;
    /**
     * Applies the close transition read in onCreate. An id of 0, which is what a theme without
     * these animations yields, means no animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(closeEnterAnimRes, closeExitAnimRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);

        // close animation
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // Reads the theme's window animation style first, then the close enter and exit animations
        // from that style. Each TypedArray is recycled once its values are read.
        int resIdAnim = ta.getResourceId(0, 0);
        ta.recycle();
        ta = getTheme().obtainStyledAttributes(resIdAnim, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnimRes = ta.getResourceId(0, 0);
        closeExitAnimRes = ta.getResourceId(1, 0);
        ta.recycle();

        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Consumes only the back key, so the screen cannot be left with it while the download runs.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Toaster.show(R.string.android_caution);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the percentage text survives recreation; the bar is set again by the next type 1
        // event.
        outState.putString("progress", progressText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String progress = savedInstanceState.getString("progress");
        progressText.setText(progress);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressEvent event){
        if (event.getType() == 1) {
            progressText.setText(event.getProgress() + "%");
            progressBar.setProgress(event.getProgress());
        }else if (event.getType() == 2){
            Toaster.show(R.string.download_success);
            finish();
        }else if (event.getType() == 3){
            Toaster.show(R.string.download_failed);
            finish();
        }
    }

}
