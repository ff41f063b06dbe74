/*
 * Shows an about screen with the app version, contact and website links, a manual picker and a
 * firmware update action. All four clickable views go through one onClick switch. The manual
 * choice starts PDFActivity with an int extra. The update item checks the version from the last
 * sticky DeviceState against 2.9.2 and, once the user confirms, posts a built command packet on
 * EventBus as a BleMessage. Incoming Packet events of types 3 to 6 then create, update or close
 * one shared progress dialog while the activity is registered, from onCreate to onDestroy.
 */
package com.valdalix.carremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.hjq.toast.Toaster;

import app.ble.BleMessage;
import app.ble.Packet;
import app.ble.util.DialogUtils;
import app.ble.util.PacketCodec;
import app.device.DeviceState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView emailText;
    private TextView websiteText;
    private TextView versionText;
    private RelativeLayout manualLayout;
    private RelativeLayout updateLayout;
    /**
     * A single dialog reused across Packet events: created on type 3, given a new message on type
     * 5, and dismissed on types 3, 4 and 6 and in onDestroy.
     */
    private ProgressDialog progressDialog;

    private final int firmwareMajor = 2;
    private final int firmwareMinor = 9;
    private final int firmwarePatch = 2;
    private final int protocolMajor = 2;
    private final int protocolMinor = 9;
    private final int protocolPatch = 2;
    /**
     * These three fields are filled only by the sticky DeviceState handler. Until one arrives,
     * firmwareVersion stays empty and statusCode stays 0.
     */
    private String firmwareVersion = "";
    private String label;
    private int statusCode;

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. setFlags
     * replaces all existing paint flags with the underline flag, so anti-aliasing has to be
     * switched on again right after.
     */
    private void initViews(){
        toolbar = findViewById(R.id.other_toolbar);
        versionText = findViewById(R.id.version_text);
        emailText = findViewById(R.id.email_text);
        websiteText = findViewById(R.id.website_text);
        emailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emailText.getPaint().setAntiAlias(true);
        websiteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        websiteText.getPaint().setAntiAlias(true);
        versionText.setText(getVersionName(this));
        manualLayout = findViewById(R.id.manual_layout);
        updateLayout = findViewById(R.id.update_layout);
    }

    /**
     * Returns the installed package's versionName, or the literal "unKnown" if the package lookup
     * throws.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unKnown";
    }

    /**
     * Compares the dot-separated firmware version part by part against 2, 9 and 2, deciding at the
     * first part that differs. "2.10.0" returns true at the second part (10 > 9). "2.9.1" reaches
     * the third part and returns false. "2.9.2" returns true. An empty version returns false, so
     * the update prompt still appears. Fewer than three parts, as in "3", returns true.
     */
    private boolean isLatestVersion(){
        if (firmwareVersion.equals("")){
            return false;
        }
        if (label.endsWith("e")){

        }
        // split takes a regular expression, so the dot has to be escaped to split on a literal
        // dot.
        String[] versions = firmwareVersion.split("\\.");
        if (versions.length < 3){
            return true;
        }
        if (Integer.parseInt(versions[0]) > 2) {
            return true;
        }else if (Integer.parseInt(versions[0]) < 2){
            return false;
        }

        if (Integer.parseInt(versions[1]) > 9) {
            return true;
        }else if (Integer.parseInt(versions[1]) < 9){
            return false;
        }

        if (Integer.parseInt(versions[2]) >= 2) {
            return true;
        }else if (Integer.parseInt(versions[2]) < 2){
            return false;
        }
        return false;
    }



    /**
     * Dispatches by view id for the four views given this listener in onCreate; any other id falls
     * through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.email_text:
                // ACTION_SEND with the message/rfc822 type lets the chooser offer mail apps, with
                // the recipient, subject and body already filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                String[] mailto = {"info@vendor.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_text));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_prompt)));
                break;
            case R.id.website_text:
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://www.vendor.example"));
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
                break;
            case R.id.manual_layout:
                // The two choices start PDFActivity with "manual" set to 0 or 1, which PDFActivity
                // maps to its two PDF pairs. Each choice dismisses the dialog after starting the
                // activity.
                Dialog dialog = new Dialog(this, R.style.helpDialogStyle);
                View layout = LayoutInflater.from(this).inflate(R.layout.manual_layout, null);
                TextView manualTextEn = layout.findViewById(R.id.manualTextEn);
                TextView manualTextZh = layout.findViewById(R.id.manualTextZh);
                TextView manualTextCancel = layout.findViewById(R.id.btnCancel);
                manualTextEn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent manualIntent = new Intent(OtherActivity.this, PDFActivity.class);
                        manualIntent.putExtra("manual", 0);
                        startActivity(manualIntent);
                        dialog.dismiss();
                    }
                });
                manualTextZh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent manualIntent = new Intent(OtherActivity.this, PDFActivity.class);
                        manualIntent.putExtra("manual", 1);
                        startActivity(manualIntent);
                        dialog.dismiss();
                    }
                });
                manualTextCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Pins the dialog to the bottom at full width, 20 px above the edge, with 20 px
                // padding on each side.
                Window window = dialog.getWindow();
                if (window != null){
                    window.setGravity(Gravity.BOTTOM);
                    window.getDecorView().setPadding(20, 0, 20, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.y = 20;
                    window.setAttributes(lp);
                }
                dialog.setContentView(layout);
                // A touch outside does not close the dialog, but the back key does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.update_layout:
                // Up-to-date firmware only gets a toast. Otherwise the user must confirm before
                // any bytes are built or posted.
                if (isLatestVersion()){
                    Toaster.show(R.string.latest_version);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tips)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.update_info)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is sent from here directly: the command bytes are posted
                                // on EventBus, wrapped in a BleMessage, for its subscribers.
                                byte[] packet = PacketCodec.buildPacketCmd17();
                                EventBus.getDefault().post(new BleMessage(8, packet));
                            }
                        })
                        .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                            // Declining only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
                break;
        }
    }

    /**
     * Views must be found before the toolbar becomes the action bar and before the click listeners
     * are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        initViews();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        // Registering replays the latest sticky DeviceState right away, so version data is in
        // place before any click if a state was posted earlier.
        EventBus.getDefault().register(this);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorWindowBackground));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before dismissing the dialog, so no later Packet event touches the dialog of
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sticky, so the most recent DeviceState posted before this screen opened is delivered on
     * registration. Later posts overwrite all three fields on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceState state){
        firmwareVersion = state.getVersion();
        statusCode = state.getRelease();
        label = state.getLabel();
    }

    /**
     * Runs on the main thread, so the dialog can be touched directly. Packet types other than 3 to
     * 6 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Packet packet){
        switch (packet.getType()){
            case 3:
                // A dialog that is still showing is closed before a new one replaces the field, so
                // only one is ever visible. The new dialog cannot be cancelled by the user.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.hold_on));
                progressDialog.setCancelable(false);
                progressDialog.show();
                break;
            case 4:
                // Closes any open dialog and shows the internet_check message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toaster.show(R.string.internet_check);
                break;
            // Without a progress dialog from an earlier type 3 packet on this screen, there is
            // nothing to update.
            case 5:
                if (progressDialog == null) {
                    break;
                }
                progressDialog.setMessage(getString(R.string.upgrade_info));
                // After 500 ms the dialog is closed with a toast, but only if statusCode is 0 and
                // the dialog is still showing. Otherwise it stays open with the new message until
                // a later packet closes it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 0 && progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            Toaster.show(R.string.latest_version_no_label);
                        }
                    }
                }, 500);
                break;
            case 6:
                // Closes the dialog if it is showing; the field keeps the dismissed instance.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
        }
    }
}
