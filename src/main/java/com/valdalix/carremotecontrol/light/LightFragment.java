/*
 * Turns choices on a light-control screen into Bluetooth LE packets, and keeps the screen in step
 * with device reports. initViews binds twelve radio groups and four buttons. A group change is
 * encoded as child-position bytes, and a button sends a fixed one-byte command. Each packet is
 * posted on the default EventBus as a BleMessage. DeviceInfo events flow the other way, setting
 * each group from the device's light states by the same list position.
 */
package com.valdalix.carremotecontrol.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import app.ble.BleMessage;
import app.ble.util.PacketCodec;
import app.device.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.valdalix.carremotecontrol.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class LightFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
  private Button button1;
  private Button button2;
  private Button button3;
  private Button button4;
  private RadioGroup eighthGroup;
  private RadioGroup eleventhGroup;
  private RadioGroup fifthGroup;
  private RadioGroup firstGroup;
  /**
   * Order carries meaning: positions 0 to 10 become payload bytes 0 to 10 in onCheckedChanged,
   * modeGroup sits last at position 11, and onMessageEvent reads light states by these same
   * positions.
   */
  private List<RadioGroup> groups;
  private RadioGroup fourthGroup;
  private RadioGroup modeGroup;
  private RadioGroup ninthGroup;
  private RadioGroup secondGroup;
  private RadioGroup seventhGroup;
  private RadioGroup sixthGroup;
  private RadioGroup tenthGroup;
  private RadioGroup thirdGroup;

  private void initViews(final View view) {
    firstGroup = view.findViewById(2131231138);
    secondGroup = view.findViewById(2131231158);
    thirdGroup = view.findViewById(2131231163);
    fourthGroup = view.findViewById(2131231168);
    fifthGroup = view.findViewById(2131231173);
    sixthGroup = view.findViewById(2131231178);
    seventhGroup = view.findViewById(2131231183);
    eighthGroup = view.findViewById(2131231188);
    ninthGroup = view.findViewById(2131231193);
    tenthGroup = view.findViewById(2131231139);
    eleventhGroup = view.findViewById(2131231144);
    modeGroup = view.findViewById(2131231149);
    button4 = view.findViewById(2131230830);
    button2 = view.findViewById(2131230833);
    button3 = view.findViewById(2131230832);
    button1 = view.findViewById(2131230831);
    groups = new ArrayList<>();
    groups.add(firstGroup);
    groups.add(secondGroup);
    groups.add(thirdGroup);
    groups.add(fourthGroup);
    groups.add(fifthGroup);
    groups.add(sixthGroup);
    groups.add(seventhGroup);
    groups.add(eighthGroup);
    groups.add(ninthGroup);
    groups.add(tenthGroup);
    groups.add(eleventhGroup);
    groups.add(modeGroup);
    // Every group shares this fragment as its listener, so onCheckedChanged tells them apart by
    // reference.
    for (int i = 0;i < groups.size();i++)
      groups.get(i).setOnCheckedChangeListener(this);
    button4.setOnClickListener(this);
    button2.setOnClickListener(this);
    button3.setOnClickListener(this);
    button1.setOnClickListener(this);
  }

  /**
   * Each sendCommand method builds a one-byte packet carrying its own code, 1 to 4, for whatever
   * subscribes to BleMessage; onClick picks which one runs.
   */
  private void sendCommandFour() {
    byte[] packet = PacketCodec.buildPacketSingleByte((byte) 4);
    EventBus.getDefault().post(new BleMessage(packet));
  }

  private void sendCommandOne() {
    byte[] packet = PacketCodec.buildPacketSingleByte((byte) 1);
    EventBus.getDefault().post(new BleMessage(packet));
  }

  private void sendCommandThree() {
    byte[] packet = PacketCodec.buildPacketSingleByte((byte) 3);
    EventBus.getDefault().post(new BleMessage(packet));
  }

  private void sendCommandTwo() {
    byte[] packet = PacketCodec.buildPacketSingleByte((byte) 2);
    EventBus.getDefault().post(new BleMessage(packet));
  }

  // The mode group is sent on its own; the other eleven groups are sent together as one payload.
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (group == modeGroup) {
      // Holds the checked child's position, not its view id; if no child matches, as when nothing
      // is checked, the byte stays 0.
      byte[] modeState = new byte[1];
      for (int j = 0;j < modeGroup.getChildCount();j++) {
        if (modeGroup.getCheckedRadioButtonId() == modeGroup.getChildAt(j).getId()) {
          modeState[0] = (byte) j;
          break;
        }
      }
      byte[] modePacket = PacketCodec.buildPacketOneByte(modeState);
      EventBus.getDefault().post(new BleMessage(modePacket));
      return;
    }
    // The loop stops at 11, so modeGroup at position 11 is left out. Every group is read again,
    // not only the changed one, so each packet carries the full state; for example, the third
    // button checked in fifthGroup gives states[4] = 2.
    byte[] states = new byte[11];
    for (int i = 0;i < 11;i++) {
      for (int j = 0;j < groups.get(i).getChildCount();j++) {
        if (groups.get(i).getCheckedRadioButtonId() == groups.get(i).getChildAt(j).getId()) {
          states[i] = (byte)j;
          break;
        }
      }
    }
    byte[] sendData = PacketCodec.buildPacketPayload11(states);
    EventBus.getDefault().post(new BleMessage(sendData));
  }

  @Override
  public void onClick(View view) {
    // Case ids are the ones bound to the buttons in initViews; other views are ignored.
    switch (view.getId()) {
      case 2131230830:
        sendCommandFour();
        break;
      case 2131230833:
        sendCommandTwo();
        break;
      case 2131230832:
        sendCommandThree();
        break;
      case 2131230831:
        sendCommandOne();
        break;
      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to container
    // itself.
    return inflater.inflate(2131427398, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here rather than when the view goes keeps the subscription across view
    // rebuilds, which the isRegistered check in onViewCreated relies on.
    EventBus.getDefault().unregister(this);
  }

  /**
   * MAIN delivery keeps the radio group calls on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(DeviceInfo deviceInfo) {
    // Covers all twelve groups, mode included, so getLightStates must hold at least twelve child
    // positions; for example, entry 11 equal to 1 checks modeGroup's second child.
    for (int i = 0;i < groups.size();i++) {
      // The listener is removed while checking so a state reported by the device is not sent
      // straight back as a new packet.
      groups.get(i).setOnCheckedChangeListener(null);
      groups.get(i).check(groups.get(i).getChildAt(deviceInfo.getLightStates()[i]).getId());
      groups.get(i).setOnCheckedChangeListener(this);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    // Registered only after initViews so a DeviceInfo event never finds groups unset. A rebuilt
    // view finds it still registered.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }
}
