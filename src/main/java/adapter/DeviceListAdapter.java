/*
 * Feeds a list view from a list of BLE devices: getCount and getItem read the stored list
 * directly, and getView fills the row layout's three text views from the device at that position,
 * with the RSSI shown in dBm.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdalix.carremotecontrol.R;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.List;

/**
 * One row per found car: its name, address and signal strength.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's later changes to this list change what
     * getCount and getView report.
     */
    private List<BluetoothLeDevice> devices;
    private Context context;

    public DeviceListAdapter(List<BluetoothLeDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the device if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a null convertView is inflated, with attachToRoot
        // false so the parent view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        BluetoothLeDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
        ((TextView) convertView.findViewById(R.id.device_rssi)).setText(device.getRssi() + " dBm");
        return convertView;
    }
}
