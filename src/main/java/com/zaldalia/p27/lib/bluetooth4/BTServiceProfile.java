/*
 * Carries a BluetoothGattService, with its characteristics, through a Parcel. The UUID and type
 * are written first, then the characteristic count, then one BTCharacteristicProfile record per
 * characteristic. The Parcel constructor reads them back in that order and rebuilds the service.
 * toGattServices unwraps a list of profiles back into plain services.
 */
package com.zaldalia.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalia.p27.lib.util.ParcelUuids;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BTServiceProfile implements Parcelable {
	public BluetoothGattService service;

	public BluetoothGattService getService() {
		return service;
	}

	/**
	 * The output is in input order with one entry per profile. Its capacity is preset to the input
	 * size.
	 */
	public static List<BluetoothGattService> toGattServices(List<BTServiceProfile> list) {
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>(list.size());
		for (BTServiceProfile profile : list) {
			services.add(profile.getService());
		}
		return services;
	}

	public BTServiceProfile(Parcel in) {

		UUID uuid = ParcelUuids.readUuid(in);
		int type = in.readInt();
		// This count tells the loop how many nested characteristic records follow. For example, 2
		// means two blocks of UUID, properties, permissions and value.
		int characteristicsSize = in.readInt();
		service = new BluetoothGattService(uuid, type);
		for (int i = 0; i < characteristicsSize; i++) {
			BTCharacteristicProfile chp = new BTCharacteristicProfile(in);
			// The characteristic is attached to the new service in the order it was read.
			service.addCharacteristic(chp.characteristic);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelUuids.writeUuid(service.getUuid(), dest);
		dest.writeInt(service.getType());
		// The count must come before the records so the reader knows where the service ends.
		dest.writeInt(service.getCharacteristics().size());

		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			// A temporary wrapper reuses the characteristic's own write order, keeping it in step
			// with the BTCharacteristicProfile Parcel constructor.
			BTCharacteristicProfile ch = new BTCharacteristicProfile(characteristic);
			ch.writeToParcel(dest, flags);
		}
	}

	public static final Parcelable.Creator<BTServiceProfile> CREATOR = new Creator<BTServiceProfile>() {
		@Override
		public BTServiceProfile createFromParcel(Parcel source) {
			return new BTServiceProfile(source);
		}

		@Override
		public BTServiceProfile[] newArray(int size) {
			return new BTServiceProfile[size];
		}
	};

}
