/*
 * Gives GenericListAdapter a concrete type for Bluetooth devices. Each row shows only the device's
 * display name, which AllUtils.getShowDeviceName derives from the raw name.
 */
package com.albeza.v2_pay_library.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.utils.AllUtils;

public class DeviceListAdapter extends GenericListAdapter<BluetoothDevice> {

    public DeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ViewHolder holder, BluetoothDevice item) {
        // The inflated layout must contain a TextView with id android.R.id.text1, or
        // ViewHolder.setText fails on a null view.
        holder.setText(android.R.id.text1, AllUtils.getShowDeviceName(item.getName()));
    }


    @Override
    public int getLayoutId() {
        return R.layout.v2pay_device_list_item_dialog;

    }

}
