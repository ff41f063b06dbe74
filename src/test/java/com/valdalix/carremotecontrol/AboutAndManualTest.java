/*
 * Starts OtherActivity and PDFActivity under Robolectric, clicks their views, menu items and
 * dialogs, and checks the intents they start and the manual asset shown, for the default and the
 * zh locale. Every started activity is kept so tearDown can finish its lifecycle. The click helper
 * idles the main looper after each click so posted work runs before the started intent is read.
 */
package com.valdalix.carremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutAndManualTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Finishes each activity's lifecycle so none is left running after a test.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so views and the toolbar
        // menu exist before the test touches them.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static Intent clickForStart(Activity activity, TextView... views) {
        for (TextView v : views) {
            v.performClick();
            // Runs any work the click posted to the main looper before the next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes one started intent off Robolectric's record, or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PDFActivity manual(int which) {
        // The "manual" extra selects which manual to show; these tests use 0 and 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class).putExtra("manual", which);
        return start(PDFActivity.class, intent);
    }

    private static String shownAsset(PDFActivity pdf) {
        // The pdf_view is read as a TextView, and the first line of its text is taken as the asset
        // file name.
        return ((TextView) pdf.findViewById(R.id.pdf_view)).getText().toString().split("\n")[0];
    }

    /** Opens the help dialog from the toolbar menu, clicks its link and returns the browser intent. */
    private static Intent onlineHelp(PDFActivity pdf) {
        Toolbar toolbar = pdf.findViewById(R.id.toolbar);
        // Fires the menu item as if chosen, then idles so the dialog it opens is showing before it
        // is looked up.
        toolbar.getMenu().performIdentifierAction(R.id.online_help, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Clicking the link text must both close the dialog and start a view intent.
        Intent link = clickForStart(pdf, help.findViewById(R.id.online_help_text));
        assertFalse(help.isShowing());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link;
    }

    @Test
    public void aboutScreenShowsVersionAndOpensMailWebsiteAndManuals() {
        OtherActivity other = start(OtherActivity.class, null);
        assertEquals("1.0", ((TextView) other.findViewById(R.id.version_text)).getText().toString());

        Intent chooser = clickForStart(other, other.findViewById(R.id.email_text));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"info@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent web = clickForStart(other, other.findViewById(R.id.website_text));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());

        // The picker is reopened on each pass because choosing closes it; pass 0 taps the English
        // row and pass 1 the Chinese one, and each must start PDFActivity with that index as its
        // manual extra.
        for (int i = 0; i < 2; i++) {
            other.findViewById(R.id.manual_layout).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            Intent pdf = clickForStart(other, picker.findViewById(i == 0 ? R.id.manualTextEn : R.id.manualTextZh));
            assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
            assertEquals(i, pdf.getIntExtra("manual", -1));
            assertFalse(picker.isShowing());
        }
    }

    @Test
    public void manualOpensChosenPdfAndHelpLink() {
        // In the default locale both manuals open English files, and manual 1 maps to a different
        // file from manual 0.
        assertEquals("manual_en.pdf", shownAsset(manual(0)));
        PDFActivity pdf = manual(1);
        assertEquals("Emanual_en.pdf", shownAsset(pdf));
        assertEquals("http://help.portal.example/en/nd.jsp?id=33#_np=4_11", onlineHelp(pdf).getDataString());
    }

    /**
     * The zh qualifier switches resources to Chinese, so manual 1 and its help link take their
     * Chinese forms.
     */
    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleOpensChinesePdfAndHelpLink() {
        PDFActivity pdf = manual(1);
        assertEquals("Emanual_zh.pdf", shownAsset(pdf));
        assertEquals("http://help.portal.example/nd.jsp?id=32#_np=106_381", onlineHelp(pdf).getDataString());
    }
}
