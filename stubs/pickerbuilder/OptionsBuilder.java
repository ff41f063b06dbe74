// Stand-in for the option picker library's builder: the picker is a list dialog (see OptionsPicker).
package pickerbuilder;

import android.content.Context;

import pickerlistener.OptionsSelectListener;
import pickerview.OptionsPicker;

public class OptionsBuilder {
    private final Context context;
    private final OptionsSelectListener listener;
    private CharSequence title;
    private int titleColor;
    private int titleBackgroundColor;
    private int dividerColor;
    private int outsideColor;
    private boolean outsideCancelable;
    private boolean centerLabel;
    private String[] labels = {"", "", ""};

    public OptionsBuilder(Context context, OptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsBuilder setTitleText(String text) {
        this.title = text;
        return this;
    }

    public OptionsBuilder setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public OptionsBuilder setTitleBackgroundColor(int color) {
        this.titleBackgroundColor = color;
        return this;
    }

    public OptionsBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    // Wheel styling (text size, colours of the wheel and its buttons): the list dialog keeps its theme.
    public OptionsBuilder setContentTextSize(int size) {
        return this;
    }

    public OptionsBuilder setBackgroundColor(int color) {
        return this;
    }

    public OptionsBuilder setCancelColor(int color) {
        return this;
    }

    public OptionsBuilder setSubmitColor(int color) {
        return this;
    }

    public OptionsBuilder setCenterTextColor(int color) {
        return this;
    }

    /** True shows the label on the selected item only, false on every item. */
    public OptionsBuilder setCenterLabel(boolean value) {
        this.centerLabel = value;
        return this;
    }

    public OptionsBuilder setLabels(String label1, String label2, String label3) {
        this.labels = new String[] {label1, label2, label3};
        return this;
    }

    public OptionsBuilder setOutsideCancelable(boolean value) {
        this.outsideCancelable = value;
        return this;
    }

    /** Dim behind the dialog: the colour's alpha is the dim amount. */
    public OptionsBuilder setOutsideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public OptionsPicker build() {
        return new OptionsPicker(context, listener, title, titleColor, titleBackgroundColor, dividerColor,
                outsideColor, outsideCancelable, centerLabel, labels);
    }
}
