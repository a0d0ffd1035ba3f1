/*
 * Carries a BluetoothGattDescriptor across a Parcel as UUID, permissions and value. The Parcel
 * constructor, reached through CREATOR, reads these back in the same order and rebuilds a new
 * descriptor.
 */
package com.zaldalia.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalia.p27.lib.util.ParcelUuids;

import java.util.UUID;

public class BTDescriptorProfile implements Parcelable {

	/**
	 * This field is set only by the Parcel constructor, so an instance exists only after reading
	 * one from a Parcel.
	 */
	protected BluetoothGattDescriptor descriptor;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelUuids.writeUuid(descriptor.getUuid(), dest);
		dest.writeInt(descriptor.getPermissions());
		dest.writeByteArray(descriptor.getValue());
	}

	public static final Parcelable.Creator<BTDescriptorProfile> CREATOR = new Creator<BTDescriptorProfile>() {

		@Override
		public BTDescriptorProfile createFromParcel(Parcel source) {

			return new BTDescriptorProfile(source);
		}

		@Override
		public BTDescriptorProfile[] newArray(int size) {
			return new BTDescriptorProfile[size];
		}

	};

	public BTDescriptorProfile(Parcel in) {

		UUID uuid = ParcelUuids.readUuid(in);
		int perm = in.readInt();
		byte[] value = in.createByteArray();
		descriptor = new BluetoothGattDescriptor(uuid, perm);
		descriptor.setValue(value);
	}

}
