/*
 * Wraps a BluetoothGattCharacteristic so it can cross a Parcel. writeToParcel emits the UUID,
 * properties, permissions and value in that order. The Parcel constructor, reached through
 * CREATOR, reads them back in the same order into a new characteristic. BTServiceProfile reuses
 * both directions for each characteristic of a service.
 */
package com.zaldalia.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalia.p27.lib.util.ParcelUuids;

import java.util.UUID;

public class BTCharacteristicProfile implements Parcelable {

	protected BluetoothGattCharacteristic characteristic;

	public BTCharacteristicProfile(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must mirror the Parcel constructor, since a swapped field shifts every later
	 * read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelUuids.writeUuid(characteristic.getUuid(), dest);
		dest.writeInt(characteristic.getProperties());
		dest.writeInt(characteristic.getPermissions());
		dest.writeByteArray(characteristic.getValue());
	}

	public static final Parcelable.Creator<BTCharacteristicProfile> CREATOR = new Creator<BTCharacteristicProfile>() {

		@Override
		public BTCharacteristicProfile createFromParcel(Parcel source) {

			return new BTCharacteristicProfile(source);
		}

		@Override
		public BTCharacteristicProfile[] newArray(int size) {
			return new BTCharacteristicProfile[size];
		}

	};

	public BTCharacteristicProfile(Parcel in) {

		UUID uuid = ParcelUuids.readUuid(in);
		int prop = in.readInt();
		int perm = in.readInt();
		byte[] value = in.createByteArray();
		// The receiver gets a fresh characteristic built from the read fields. If a null value was
		// written, createByteArray returns null and that null is what gets set.
		characteristic = new BluetoothGattCharacteristic(uuid, prop, perm);
		characteristic.setValue(value);

	}

}
