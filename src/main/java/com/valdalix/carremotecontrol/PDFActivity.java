/*
 * Displays one bundled PDF manual from the app assets, chosen by the "manual" intent extra and the
 * device language. The toolbar's online help item opens a bottom dialog. getHelpDialog builds that
 * dialog once and reuses it. Both of its buttons route to onClick, which may open a help page in a
 * browser and then closes the dialog.
 */
package com.valdalix.carremotecontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.hjq.toast.Toaster;

import java.util.Locale;

public class PDFActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener{

    private PDFView pdfView;
    private Dialog helpDialog;

    /**
     * True when the configuration's language code ends in "zh", as with "zh" for any Chinese
     * locale. Every other language gets the English files and page.
     */
    public static boolean isChineseLocale(Context context){
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }

    /**
     * Creates the help dialog on the first call and returns the same instance afterwards, so its
     * listeners are wired only once. Like the manual picker it sits full-width at the bottom, 20
     * px up, but it also closes on a touch outside.
     */
    public Dialog getHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new Dialog(this, R.style.helpDialogStyle);
            View layout = LayoutInflater.from(this).inflate(R.layout.help_popup_window_layout, null);

            helpDialog.setContentView(layout);

            Window window = helpDialog.getWindow();
            if (window != null){
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(20, 0, 20, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.y = 20;
                window.setAttributes(lp);
            }
            helpDialog.setCanceledOnTouchOutside(true);
            helpDialog.setCancelable(true);

            TextView helpUrl = layout.findViewById(R.id.online_help_text);
            TextView helpCancel = layout.findViewById(R.id.btnCancel);
            helpUrl.setOnClickListener(this);
            helpCancel.setOnClickListener(this);
        }
        return helpDialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.online_help_text){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isChineseLocale(this)){
                intent.setData(Uri.parse("http://help.portal.example/nd.jsp?id=32#_np=106_381"));
            }else {
                intent.setData(Uri.parse("http://help.portal.example/en/nd.jsp?id=33#_np=4_11"));
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
        helpDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView = findViewById(R.id.pdf_view);
        String manualEn ="manual_en.pdf";
        String manualZh = "manual_zh.pdf";
        // The extra defaults to 0. A value of 1 swaps both file names to the "Emanual" pair, and
        // any other value keeps the "manual" pair. The language then picks the zh or en file of
        // that pair.
        int manual = getIntent().getIntExtra("manual", 0);
        if (manual == 1){
            manualEn = "Emanual_en.pdf";
            manualZh = "Emanual_zh.pdf";
        }
        if (isChineseLocale(this)){
            // A load failure only shows a toast in the matching language.
            pdfView.fromAsset(manualZh)
                    .e(true)
                    .a(true)
                    .d(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Toaster.show("未知错误");
                        }
                    })
                    .load();
        }else {
            pdfView.fromAsset(manualEn)
                    .e(true)
                    .a(true)
                    .d(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Toaster.show("Unkonwn Error");
                        }
                    })
                    .load();
        }

        // The navigation icon closes the screen, and menu item clicks go to onMenuItemClick.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only online_help has an action, but every item click is reported as handled by returning
        // true.
        switch (item.getItemId()){
            case R.id.online_help:
                getHelpDialog().show();
                break;
        }
        return true;
    }


}
