// Stand-in for the option picker library's picker: an android.app.AlertDialog list per level.
package pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pickerlistener.OptionsSelectListener;

/**
 * Shows one AlertDialog per level: picking a first-level item opens a second dialog of that item's
 * sub-items, and the chosen indices reach the listener with 0 as the third.
 */
public class OptionsPicker {
    private final Context context;
    private final OptionsSelectListener listener;
    private final CharSequence title;
    private final int titleColor;
    private final int titleBackgroundColor;
    private final int dividerColor;
    private final int outsideColor;
    private final boolean outsideCancelable;
    private final boolean centerLabel;
    private final String[] labels;
    private List<?> items;
    private List<? extends List<?>> subItems;
    private int option1;
    private int option2;

    public OptionsPicker(Context context, OptionsSelectListener listener, CharSequence title, int titleColor,
                         int titleBackgroundColor, int dividerColor, int outsideColor, boolean outsideCancelable,
                         boolean centerLabel, String[] labels) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.titleColor = titleColor;
        this.titleBackgroundColor = titleBackgroundColor;
        this.dividerColor = dividerColor;
        this.outsideColor = outsideColor;
        this.outsideCancelable = outsideCancelable;
        this.centerLabel = centerLabel;
        this.labels = labels;
    }

    public void setPicker(List<?> items) {
        setPicker(items, null);
    }

    public void setPicker(List<?> items, List<? extends List<?>> subItems) {
        this.items = items;
        this.subItems = subItems;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
    }

    /** Lists the first level; with a second level, a choice then lists that item's second-level items. */
    public void show() {
        showList(items, 0, option1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int first) {
                if (subItems == null) {
                    select(first, 0, dialog);
                    return;
                }
                // The second list preselects option2 only when the first choice matches the stored
                // option1; with option1 2 and option2 3, choosing 2 marks 3, choosing 1 marks 0.
                showList(subItems.get(first), 1, first == option1 ? option2 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int second) {
                        select(first, second, dialog);
                    }
                });
            }
        });
    }

    private void select(int first, int second, DialogInterface dialog) {
        option1 = first;
        option2 = second;
        listener.onOptionsSelect(first, second, 0, ((AlertDialog) dialog).getListView());
    }

    private void showList(List<?> list, int level, int selected, DialogInterface.OnClickListener onClick) {
        CharSequence[] texts = new CharSequence[list.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = list.get(i) + (!centerLabel || i == selected ? labels[level] : "");
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setBackgroundColor(titleBackgroundColor);
        titleView.setPadding(40, 30, 40, 30);
        // setItems closes the dialog after a choice.
        AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(titleView).setItems(texts, onClick).create();
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        dialog.getWindow().setDimAmount(Color.alpha(outsideColor) / 255f);
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(1);
        dialog.show();
        listView.setSelection(selected);
    }
}
