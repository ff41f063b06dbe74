/*
 * Shows a device's settings as switches, seek bars and tap-to-pick texts, and turns each user edit
 * into a byte packet posted as a BleMessage on the default EventBus. DeviceInfo events reach
 * onMessageEvent on the main thread and overwrite the switches, seek bars and picker texts with
 * the device's values. Around each programmatic setChecked, a per-switch suppress flag is raised
 * so the refresh does not echo commands back. Edits go through five send methods (channel,
 * trickle, temperature, chemistry and reset). Each one rereads its whole group from the widgets at
 * call time, so the widgets' text and state are the only store of the settings.
 */
package com.valdalix.carremotecontrol.vol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ble.BleMessage;
import app.ble.util.PacketCodec;
import app.device.DeviceInfo;

import com.valdalix.carremotecontrol.R;
import com.valdalix.carremotecontrol.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pickerbuilder.OptionsBuilder;

import pickerlistener.OptionsSelectListener;

import pickerview.OptionsPicker;

public class VolFragment extends BaseFragment {
    /**
     * The widgets are grouped by the send method that reads them. channel1 to channel3,
     * cutoffSwitch, cutoffModeSwitch, cellModeText, cutoffSeek and cellChemistryText feed
     * sendChannelCommand. The trickle and balance widgets feed sendTrickleCommand, the three
     * temperature switches and temperatureText feed sendTemperatureCommand, and chargeSwitch with
     * the chemistry value and count texts feed sendChemistryCommand.
     */
    private Switch channel1Switch;
    private Switch channel2Switch;
    private Switch channel3Switch;
    private Switch trickleSwitch;
    private Switch balanceSwitch;
    private Switch temperatureSwitch1;
    private Switch temperatureSwitch2;
    private Switch temperatureSwitch3;
    private Switch chargeSwitch;
    private Switch cutoffSwitch;
    private Switch cutoffModeSwitch;
    private TextView cellModeText;
    private TextView cellModeValueText;
    private SeekBar cutoffSeek;
    private SeekBar channel1Seek;
    private SeekBar channel2Seek;
    private SeekBar channel3Seek;
    private TextView channel1ValueText;
    private TextView channel2ValueText;
    private TextView channel3ValueText;
    private SeekBar trickleSeek;
    private TextView cellChemistryText;
    private TextView trickleTimeText;
    private TextView trickleValueText;
    private TextView balanceModeText;
    private TextView temperatureText;
    private TextView cellChemistryValueText;
    private TextView cellCountText;
    private Button sendButton;
    /**
     * Each suppress flag pairs with the switch of the same suffix. onMessageEvent sets it true
     * just before a programmatic setChecked, and that switch's listener reads it to skip sending.
     * Plain booleans suffice because the view listeners and the MAIN-mode subscriber all run on
     * the main thread.
     */
    private boolean suppressChannel1Switch;
    private boolean suppressChannel2Switch;
    private boolean suppressChannel3Switch;
    private boolean suppressTrickleSwitch;
    private boolean suppressBalanceSwitch;
    private boolean suppressTemperatureSwitch1;
    private boolean suppressTemperatureSwitch2;
    private boolean suppressTemperatureSwitch3;
    private boolean suppressChargeSwitch;
    private boolean suppressCutoffSwitch;
    private boolean suppressCutoffModeSwitch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; passing true would attach it a second time.
        return inflater.inflate(R.layout.fragment_vol, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single guarded register call in onViewCreated, so the fragment holds at
        // most one subscription over its whole life.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Codes 0 to 3 map to the same four labels, in the same order, that getOptionsPicker offers,
     * so a device code becomes a string that parseChemistry recognises. Any other code shows
     * Unknown.
     */
    private String chemistryToText(int chemistry){
        if(chemistry == 0) {
            return "LIPO";
        }else if(chemistry == 1) {
            return "LIHV";
        }else if(chemistry == 2) {
            return "LIFE";
        }else if(chemistry == 3) {
            return "NIMH";
        }else {
            return "Unknown";
        }
    }

    /**
     * Reverses chemistryToText for the four known labels using exact, case-sensitive
     * String.equals. Any other text, including Unknown, encodes as 0, the same byte as LIPO.
     */
    private byte parseChemistry(String chemistry){
        if(chemistry.equals("LIPO")){
            return 0;
        }else if(chemistry.equals("LIHV")){
            return 1;
        }else if(chemistry.equals("LIFE")){
            return 2;
        }else if(chemistry.equals("NIMH")){
            return 3;
        }else {
            return 0;
        }
    }

    /**
     * Maps 0 and 1 to the same localized strings the cellChemistryText picker offers.
     * parseCellChemistry compares the text against getString results, so both sides must read the
     * same resources.
     */
    private String cellChemistryToText(int cellChemistry){
        if(cellChemistry == 0){
            return getString(R.string.lithium);
        }else if(cellChemistry == 1){
            return getString(R.string.mins);
        }else {
            return "Unknown";
        }
    }

    /**
     * Only an exact match of R.string.lithium yields 0; every other text, including Unknown,
     * yields 1.
     */
    private byte parseCellChemistry(String cellChemistry){
        if(cellChemistry.equals(getString(R.string.lithium))){
            return 0;
        }else {
            return 1;
        }
    }

    /**
     * Zero shows low and any other value, negative included, shows high, so unlike the other
     * decoders this one never produces Unknown.
     */
    private String cellModeToText(int cellMode){
        if(cellMode == 0){
            return getString(R.string.low);
        }else{
            return getString(R.string.high);
        }
    }

    /**
     * Only an exact match of R.string.low yields 0; anything else, such as the high label, yields
     * 1.
     */
    private byte parseCellMode(String cellMode){
        if(cellMode.equals(getString(R.string.low))){
            return 0;
        }else {
            return 1;
        }
    }
    /**
     * Codes 0 and 1 map to the two labels the balance-mode picker offers; other codes show
     * Unknown, which parseBalanceMode would send back as 1.
     */
    private String balanceModeToText(int balanceMode){
        if(balanceMode == 0){
            return getString(R.string.neutral_inductive);
        }else if(balanceMode == 1){
            return getString(R.string.reversed_inductive);
        }else {
            return "Unknown";
        }
    }
    /**
     * Only the neutral-inductive label yields 0; every other text, Unknown included, yields 1.
     */
    private byte parseBalanceMode(String balanceMode){
        if(balanceMode.equals(getString(R.string.neutral_inductive))){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindListeners dereferences the fields this call fills, so the two calls cannot be
        // swapped.
        bindViews(view);
        bindListeners();
        // Registering after bindViews and bindListeners means a DeviceInfo event can never reach
        // onMessageEvent while the view fields are still null. A rebuilt view finds it still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Built on first tap and then reused for the fragment's life. The cellChemistryValueText and
     * cellCountText taps share this one instance, whereas the other pickers are built anew on
     * every click.
     */
    private OptionsPicker optionsPicker;
    private OptionsPicker getOptionsPicker(){
        if(optionsPicker == null){
            // This order fixes the options1 index used in onOptionsSelect and matches the codes 0
            // to 3 used by chemistryToText and parseChemistry.
            final List<String> chemistries = new ArrayList<>();
            chemistries.add("LIPO");
            chemistries.add("LIHV");
            chemistries.add("LIFE");
            chemistries.add("NIMH");
            // The second-level lists are indexed by chemistry position, so they must stay in the
            // same order as chemistries. LIPO and LIHV share {2,3}, LIFE uses {3,4} and NIMH uses
            // {6,7,8}. For example, options1=2 and options2=1 give "LIFE" with 4 cells.
            final List<List<Integer>> cellCountOptions = new ArrayList<>();
            List<Integer> lipoCounts = new ArrayList<>();
            lipoCounts.add(2);
            lipoCounts.add(3);
            List<Integer> lifeCounts = new ArrayList<>();
            lifeCounts.add(3);
            lifeCounts.add(4);
            List<Integer> nimhCounts = new ArrayList<>();
            nimhCounts.add(6);
            nimhCounts.add(7);
            nimhCounts.add(8);
            cellCountOptions.add(lipoCounts);
            // LIHV reuses the very same list object as LIPO, so adding a count to lipoCounts
            // changes both rows.
            cellCountOptions.add(lipoCounts);
            cellCountOptions.add(lifeCounts);
            cellCountOptions.add(nimhCounts);
            // On confirm, both texts are written first and sendChemistryCommand then reads them
            // back, so the packet carries the new pair. The count goes in as decimal text because
            // sendChemistryCommand parses it with Integer.parseInt.
            optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    cellChemistryValueText.setText(chemistries.get(options1));
                    cellCountText.setText(""+cellCountOptions.get(options1).get(options2));
                    sendChemistryCommand();
                }
            }).setTitleText(getString(R.string.battery_type))
                    .setContentTextSize(20)
                    .setTitleBackgroundColor(Color.BLACK)
                    .setTitleColor(Color.WHITE)
                    .setBackgroundColor(Color.DKGRAY)
                    .setDividerColor(Color.LTGRAY)
                    .setCancelColor(Color.WHITE)
                    .setSubmitColor(Color.WHITE)
                    .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                    .setCenterLabel(false)
                    .setLabels("","","")
                    .setOutsideCancelable(true)
                    .setOutsideColor(0x66000000)
                    .build();
            // The two-level lists are given before setSelectOptions(0,0), which starts at the
            // first entry of each level, LIPO with 2 cells.
            optionsPicker.setPicker(chemistries,cellCountOptions);
            optionsPicker.setSelectOptions(0,0);
        }
        return optionsPicker;
    }
    /*
    触发：onViewCreated -> cellChemistryValueText.setOnClickListener() -> getOptionsPicker().show()
     */
    private void bindViews(View view) {
        // Every field used by the listeners and by onMessageEvent is assigned here. Layout ids and
        // field names follow different wording, for example braking_switch feeds balanceSwitch and
        // backing_switch feeds cutoffSwitch, so match fields to the screen through these lines.
        channel1Switch = view.findViewById(R.id.shifting_switch);
        channel2Switch = view.findViewById(R.id.whistling_switch);
        channel3Switch = view.findViewById(R.id.turn_switch);
        trickleSwitch = view.findViewById(R.id.slow_throttle_switch);
        balanceSwitch = view.findViewById(R.id.braking_switch);
        temperatureSwitch1 = view.findViewById(R.id.low_battery_switch);
        temperatureSwitch2 = view.findViewById(R.id.overheat_switch);
        temperatureSwitch3 = view.findViewById(R.id.block_switch);
        chargeSwitch = view.findViewById(R.id.charge_switch);
        cutoffSwitch = view.findViewById(R.id.backing_switch);
        cutoffModeSwitch = view.findViewById(R.id.cutoff_switch);
        cellModeText = view.findViewById(R.id.cell_mode_char);
        cellModeValueText = view.findViewById(R.id.cell_mode_value);
        cutoffSeek = view.findViewById(R.id.cut_off_volume_seek);
        channel1Seek = view.findViewById(R.id.shifting_volume_seek);
        channel2Seek = view.findViewById(R.id.whistling_volume_seek);
        channel3Seek = view.findViewById(R.id.turn_volume_seek);
        trickleSeek = view.findViewById(R.id.slow_throttle_seek);
        cellChemistryText = view.findViewById(R.id.battery_stronger);
        channel1ValueText = view.findViewById(R.id.shifting_volume_value);
        channel2ValueText = view.findViewById(R.id.whistling_volume_value);
        channel3ValueText = view.findViewById(R.id.turn_volume_value);
        trickleTimeText = view.findViewById(R.id.slow_throttle_time_text);
        balanceModeText = view.findViewById(R.id.braking_mode_text);
        temperatureText = view.findViewById(R.id.overheat_temp_text);
        cellChemistryValueText = view.findViewById(R.id.battery_type);
        cellCountText = view.findViewById(R.id.battery_num);
        trickleValueText = view.findViewById(R.id.slow_throttle_value);
        sendButton = view.findViewById(R.id.reset_button);
    }
    private void sendChemistryCommand(){
        // Reads three values from the UI at call time: the charge switch as a byte, the chemistry
        // code from its label, and the count text narrowed to a byte. Count text that is not a
        // plain integer makes Integer.parseInt throw NumberFormatException.
        byte[] bytes = PacketCodec.buildChemistryPacket(
                PacketCodec.booleanToByte(chargeSwitch.isChecked()),
                parseChemistry(cellChemistryValueText.getText().toString()),
                (byte)Integer.parseInt(cellCountText.getText().toString()));
        EventBus.getDefault().post(new BleMessage(bytes));
    }
    private void sendTrickleCommand(){
        byte enable = PacketCodec.booleanToByte(trickleSwitch.isChecked());
        String time = trickleTimeText.getText().toString();
        // The time text is digits followed by 's', as written by the trickle-time picker and by
        // onMessageEvent. Cutting at the first 's' leaves the number, so "12s" gives 12. Text with
        // no 's' makes indexOf return -1, and substring then throws.
        byte autoStartTime = (byte) Integer.parseInt(time.substring(0,time.indexOf('s')));
        // The cast keeps the low 8 bits, so a progress of 200 would go out as the byte -56 with
        // the same bit pattern.
        byte sensitivity = (byte) trickleSeek.getProgress();
        // direction comes from the balance-mode label and neutral from balanceSwitch, so the
        // balance settings travel inside the trickle packet rather than in one of their own.
        byte direction = parseBalanceMode(balanceModeText.getText().toString());
        byte neutral = PacketCodec.booleanToByte(balanceSwitch.isChecked());
        byte[] bytes = PacketCodec.buildTricklePacket(enable, autoStartTime, sensitivity, direction, neutral);
        EventBus.getDefault().post(new BleMessage(bytes));
    }
    private void sendTemperatureCommand(){
        byte en1 = PacketCodec.booleanToByte(temperatureSwitch1.isChecked());
        String temperature = temperatureText.getText().toString();
        // Same cut as the trickle time, but at the ℃ sign, so "75℃" gives 75. Picker values 60 to
        // 90 fit a signed byte without wrapping.
        byte highTemperatureNum = (byte) Integer.parseInt(temperature.substring(0,temperature.indexOf('℃')));
        byte en2 = PacketCodec.booleanToByte(temperatureSwitch2.isChecked());
        byte en3 = PacketCodec.booleanToByte(temperatureSwitch3.isChecked());
        byte[] bytes = PacketCodec.buildTemperaturePacket(en1, highTemperatureNum, en2, en3);
        EventBus.getDefault().post(new BleMessage(bytes));
    }
    private void sendChannelCommand(){
        // Eleven values go out in one packet, so any single channel, cutoff or cell edit resends
        // the whole group as it currently appears. All arguments are bytes, so their order must
        // follow buildChannelPacket's parameters; the compiler cannot catch a swap.
        byte[] bytes = PacketCodec.buildChannelPacket(
                PacketCodec.booleanToByte(channel1Switch.isChecked()),
                (byte) channel1Seek.getProgress(),
                PacketCodec.booleanToByte(channel2Switch.isChecked()),
                (byte) channel2Seek.getProgress(),
                parseCellChemistry(cellChemistryText.getText().toString()),
                PacketCodec.booleanToByte(channel3Switch.isChecked()),
                (byte) channel3Seek.getProgress(),
                PacketCodec.booleanToByte(cutoffSwitch.isChecked()),
                PacketCodec.booleanToByte(cutoffModeSwitch.isChecked()),
                parseCellMode(cellModeText.getText().toString()),
                (byte)cutoffSeek.getProgress());
        EventBus.getDefault().post(new BleMessage(bytes));
    }
    private void sendResetCommand(){
        // Carries no UI state and is posted only from the sendButton click.
        byte[] bytes = PacketCodec.buildResetPacket();
        EventBus.getDefault().post(new BleMessage(bytes));
    }
    private void bindListeners() {
        // The seek bar's enabled state and the value colour change even during a suppressed
        // refresh, so the screen still matches the device; only the send is skipped.
        channel1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                channel1Seek.setEnabled(isChecked);
                if (isChecked) {
                    channel1ValueText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    channel1ValueText.setTextColor(getResources().getColor(R.color.textGray));
                }
                // CompoundButton calls this listener only when the checked state actually changes.
                // When the device value already matches, this branch never runs, and the reset
                // after setChecked in onMessageEvent is what clears the flag.
                if(suppressChannel1Switch){
                    suppressChannel1Switch = false;
                }else{
                    sendChannelCommand();
                }
            }
        });

        channel1Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both drags and setProgress calls from onMessageEvent, so the label
                // follows device updates. Sending waits for onStopTrackingTouch, which setProgress
                // does not trigger, so refreshes and intermediate drag steps send nothing.
                channel1ValueText.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendChannelCommand();
            }
        });

        // Same pattern as channel 1: enable and colour always update, and the send is skipped only
        // while suppressChannel2Switch is set.
        channel2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                channel2Seek.setEnabled(isChecked);
                if (isChecked) {
                    channel2ValueText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    channel2ValueText.setTextColor(getResources().getColor(R.color.textGray));
                }
                if(suppressChannel2Switch){
                    suppressChannel2Switch = false;
                }else{
                    sendChannelCommand();
                }
            }
        });

        // Label follows every progress change; one channel packet is sent when the drag ends.
        channel2Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                channel2ValueText.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendChannelCommand();
            }
        });

        // Same pattern as the other channel switches, guarded by suppressChannel3Switch.
        channel3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                channel3Seek.setEnabled(isChecked);
                if (isChecked) {
                    channel3ValueText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    channel3ValueText.setTextColor(getResources().getColor(R.color.textGray));
                }if(suppressChannel3Switch){
                    suppressChannel3Switch = false;
                }else {
                    sendChannelCommand();
                }
            }
        });
        // Label follows every progress change; one channel packet is sent when the drag ends.
        channel3Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                channel3ValueText.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendChannelCommand();
            }
        });

        // Builds a fresh two-item picker on every tap. The chosen label is written to
        // cellChemistryText, and parseCellChemistry maps it back to 0 or 1 inside
        // sendChannelCommand.
        cellChemistryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<String> items = new ArrayList<>();
                items.add(getString(R.string.lithium));
                items.add(getString(R.string.mins));
                OptionsPicker optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        cellChemistryText.setText(items.get(options1));
                        sendChannelCommand();
                    }
                }).setTitleText(getString(R.string.cell_type))
                        .setContentTextSize(16)
                        .setTitleBackgroundColor(Color.BLACK)
                        .setTitleColor(Color.WHITE)
                        .setBackgroundColor(Color.DKGRAY)
                        .setDividerColor(Color.LTGRAY)
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                        .setCenterLabel(false)
                        .setLabels("","","")
                        .setOutsideCancelable(true)
                        .setOutsideColor(0x66000000)
                        .build();
                optionsPicker.setSelectOptions(0);
                optionsPicker.setPicker(items);
                optionsPicker.show();
            }
        });

        // Only sends; unlike the channel switches, it enables or recolours nothing.
        cutoffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(suppressCutoffSwitch){
                    suppressCutoffSwitch = false;
                }else {
                    sendChannelCommand();
                }
            }
        });

        // The cell-mode label and value are recoloured, and cutoffSeek is enabled, to follow the
        // switch. cellModeText stays clickable either way; only its colour changes.
        cutoffModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    cellModeText.setTextColor(getResources().getColor(R.color.colorAccent));
                    cellModeValueText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    cellModeText.setTextColor(getResources().getColor(R.color.textGray));
                    cellModeValueText.setTextColor(getResources().getColor(R.color.textGray));
                }
                cutoffSeek.setEnabled(isChecked);
                if(suppressCutoffModeSwitch){
                    suppressCutoffModeSwitch = false;
                }else {
                    sendChannelCommand();
                }
            }
        });

        // Like the cell-chemistry picker: the chosen low or high label is written first, then
        // parseCellMode reads it back when the channel packet is built.
        cellModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<String> items = new ArrayList<>();
                items.add(getString(R.string.low));
                items.add(getString(R.string.high));
                OptionsPicker optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        cellModeText.setText(items.get(options1));
                        sendChannelCommand();
                    }
                }).setTitleText(getString(R.string.cell_type))
                        .setContentTextSize(16)
                        .setTitleBackgroundColor(Color.BLACK)
                        .setTitleColor(Color.WHITE)
                        .setBackgroundColor(Color.DKGRAY)
                        .setDividerColor(Color.LTGRAY)
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                        .setCenterLabel(false)
                        .setLabels("","","")
                        .setOutsideCancelable(true)
                        .setOutsideColor(0x66000000)
                        .build();
                optionsPicker.setSelectOptions(0);
                optionsPicker.setPicker(items);
                optionsPicker.show();
            }
        });

        cutoffSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // cellModeValueText shows cutoffSeek's numeric progress, not the low or high mode
                // held in cellModeText.
                cellModeValueText.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendChannelCommand();
            }
        });

        // setClickable on trickleTimeText blocks the time picker while the switch is off.
        // sendTrickleCommand still reads and sends whatever time text is shown.
        trickleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                trickleTimeText.setClickable(isChecked);
                if (isChecked) {
                    trickleTimeText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    trickleTimeText.setTextColor(getResources().getColor(R.color.textGray));
                }
                if(suppressTrickleSwitch){
                    suppressChannel1Switch = false;
                }else {
                    sendTrickleCommand();
                }
            }
        });

        trickleTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Integer> items = new ArrayList<>();
                // Choices are the integers 5 to 60 inclusive, so index options1 maps to options1 +
                // 5; index 10 gives "15s".
                for(int i=5;i<61;i++){
                    items.add(i);
                }
                OptionsPicker optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The trailing s is required by the substring cut in sendTrickleCommand.
                        trickleTimeText.setText(items.get(options1)+"s");
                        sendTrickleCommand();
                    }
                }).setTitleText(getString(R.string.trickle_time))
                        .setContentTextSize(20)
                        .setTitleBackgroundColor(Color.BLACK)
                        .setTitleColor(Color.WHITE)
                        .setBackgroundColor(Color.DKGRAY)
                        .setDividerColor(Color.LTGRAY)
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                        .setCenterLabel(false)
                        .setLabels("s","","")
                        .setOutsideCancelable(true)
                        .setOutsideColor(0x66000000)
                        .build();
                optionsPicker.setPicker(items);
                optionsPicker.setSelectOptions(0);
                optionsPicker.show();
            }
        });
        // Label follows every progress change; the trickle packet, with this progress as
        // sensitivity, is sent when the drag ends.
        trickleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                trickleValueText.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendTrickleCommand();
            }
        });
        // The chosen label becomes the direction byte through parseBalanceMode when
        // sendTrickleCommand runs.
        balanceModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<String> items = new ArrayList<>();
                items.add(getString(R.string.neutral_inductive));
                items.add(getString(R.string.reversed_inductive));
                OptionsPicker optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        balanceModeText.setText(items.get(options1));
                        sendTrickleCommand();
                    }
                }).setTitleText(getString(R.string.balance_mode))
                        .setContentTextSize(16)
                        .setTitleBackgroundColor(Color.BLACK)
                        .setTitleColor(Color.WHITE)
                        .setBackgroundColor(Color.DKGRAY)
                        .setDividerColor(Color.LTGRAY)
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                        .setCenterLabel(false)
                        .setLabels("","","")
                        .setOutsideCancelable(true)
                        .setOutsideColor(0x66000000)
                        .build();
                optionsPicker.setSelectOptions(0);
                optionsPicker.setPicker(items);
                optionsPicker.show();
            }
        });
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 如果为 true，则不要进行蓝牙通知。
                if(suppressBalanceSwitch){
                    suppressBalanceSwitch = false;
                }else {
                    // The neutral flag rides in the trickle packet, so toggling this switch also
                    // resends the current trickle time, sensitivity and direction.
                    sendTrickleCommand();
                }
            }
        });
        // Mirrors trickleSwitch: the switch controls whether temperatureText can be tapped and how
        // it is coloured, and the send is skipped during a refresh.
        temperatureSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                temperatureText.setClickable(isChecked);
                if (isChecked) {
                temperatureText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    temperatureText.setTextColor(getResources().getColor(R.color.textGray));
                }
                if(suppressTemperatureSwitch1){
                    suppressTemperatureSwitch1 = false;
                }else {
                    sendTemperatureCommand();
                }
            }
        });
        temperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Integer> items = new ArrayList<>();
                // Values 60 to 90 inclusive, so index options1 gives options1 + 60 degrees; index
                // 15 gives 75.
                for(int i=60;i<91;i++){
                    items.add(i);
                }
                OptionsPicker optionsPicker = new OptionsBuilder(getActivity(), new OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The ℃ suffix is where sendTemperatureCommand cuts the number, so
                        // changing the unit text here also requires changing that indexOf.
                        temperatureText.setText(items.get(options1)+"℃");
                        sendTemperatureCommand();
                    }
                }).setTitleText(getString(R.string.high_temp))
                        .setContentTextSize(20)
                        .setTitleBackgroundColor(Color.BLACK)
                        .setTitleColor(Color.WHITE)
                        .setBackgroundColor(Color.DKGRAY)
                        .setDividerColor(Color.LTGRAY)
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCenterTextColor(getResources().getColor(R.color.colorAccent))
                        .setCenterLabel(false)
                        .setLabels("℃","","")
                        .setOutsideCancelable(true)
                        .setOutsideColor(0x66000000)
                        .build();
                optionsPicker.setPicker(items);
                optionsPicker.setSelectOptions(0);
                optionsPicker.show();
            }
        });
        temperatureSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(suppressTemperatureSwitch2){
                    suppressTemperatureSwitch1 = false;
                }else {
                    sendTemperatureCommand();
                }
            }
        });
        // Sends the full temperature group, so en1, the threshold and en2 are resent with the new
        // en3.
        temperatureSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(suppressTemperatureSwitch3){
                    suppressTemperatureSwitch3 = false;
                }else {
                    sendTemperatureCommand();
                }
            }
        });

        // The charge state travels in the chemistry packet, so toggling it also resends the
        // current chemistry and cell count.
        chargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(suppressChargeSwitch){
                    suppressChargeSwitch = false;
                }else {
                    sendChemistryCommand();
                }
            }
        });

        // Chemistry and count open the same cached picker because one selection sets both
        // together.
        cellChemistryValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getOptionsPicker().show();
            }
        });

        cellCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOptionsPicker().show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetCommand();
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfo deviceInfo){
        suppressChannel1Switch = true;
        channel1Switch.setChecked(deviceInfo.getShifting());
        suppressChannel1Switch = false;
        // setProgress fires onProgressChanged, which also updates channel1ValueText; SeekBar
        // clamps values outside its range.
        channel1Seek.setProgress(deviceInfo.getShiftingVol());
        suppressChannel2Switch = true;
        channel2Switch.setChecked(deviceInfo.getWhistling());
        suppressChannel2Switch = false;
        channel2Seek.setProgress(deviceInfo.getWhistlingVol());
        suppressChannel3Switch = true;
        channel3Switch.setChecked(deviceInfo.getTurn());
        suppressChannel3Switch = false;
        channel3Seek.setProgress(deviceInfo.getTurnVol());

        // cellChemistryText is filled from getTurnto; a code outside 0 and 1 shows Unknown.
        cellChemistryText.setText(cellChemistryToText(deviceInfo.getTurnto()));
        suppressCutoffSwitch = true;
        cutoffSwitch.setChecked(deviceInfo.getBacking());
        suppressCutoffSwitch = false;
        suppressCutoffModeSwitch = true;
        cutoffModeSwitch.setChecked(deviceInfo.getBrake());
        suppressCutoffModeSwitch = false;
        // Cell mode comes from getBrakeSound, and getBrakeVol sets cutoffSeek, whose listener also
        // fills cellModeValueText.
        cellModeText.setText(cellModeToText(deviceInfo.getBrakeSound()));
        cutoffSeek.setProgress(deviceInfo.getBrakeVol());

        suppressTrickleSwitch = true;
        trickleSwitch.setChecked(deviceInfo.getAutoStart());
        suppressTrickleSwitch = false;
        // Written with the same s suffix the trickle picker uses, so the parse in
        // sendTrickleCommand still finds its cut point.
        trickleTimeText.setText(deviceInfo.getAutoStartTime()+"s");
        trickleSeek.setProgress(deviceInfo.getSensitivity());
        balanceModeText.setText(balanceModeToText(deviceInfo.getDirection()));
        suppressBalanceSwitch = true;
        balanceSwitch.setChecked(deviceInfo.getNeutral());
        suppressBalanceSwitch = false;
        suppressTemperatureSwitch1 = true;
        temperatureSwitch1.setChecked(deviceInfo.getHighTemperature());
        suppressTemperatureSwitch1 = false;
        // Written with the ℃ suffix so sendTemperatureCommand can parse it later.
        temperatureText.setText(deviceInfo.getHighTemperatureNum()+"℃");
        suppressTemperatureSwitch2 = true;
        temperatureSwitch2.setChecked(deviceInfo.getRemoteControlInputError());
        suppressTemperatureSwitch2 = false;
        suppressTemperatureSwitch3 = true;
        temperatureSwitch3.setChecked(deviceInfo.getDangerWarnFlash());
        suppressTemperatureSwitch3 = false;
        suppressChargeSwitch = true;
        chargeSwitch.setChecked(deviceInfo.getBatteryVoltageProtect());
        suppressChargeSwitch = false;
        // Chemistry and count are written as text only; the cached picker's wheel positions are
        // not moved to match.
        cellChemistryValueText.setText(chemistryToText(deviceInfo.getBatteryType()));
        // The count is stored as decimal text, which sendChemistryCommand later parses back into a
        // byte.
        cellCountText.setText(""+deviceInfo.getBatteryCount());
    }
}
