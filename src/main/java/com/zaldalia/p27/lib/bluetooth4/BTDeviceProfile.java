/*
 * Bundles a device name, an int type and its list of service profiles for passing through a
 * Parcel. Services travel as a typed list, so each one is written and read by BTServiceProfile.
 * toString lists the name and then one line per service.
 */
package com.zaldalia.p27.lib.bluetooth4;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BTDeviceProfile implements Parcelable {
	public String name;
	public int type;
	public ArrayList<BTServiceProfile> services;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeTypedList(services);
	}

	public static final Parcelable.Creator<BTDeviceProfile> CREATOR = new Creator<BTDeviceProfile>() {

		@Override
		public BTDeviceProfile createFromParcel(Parcel source) {

			return new BTDeviceProfile(source);
		}

		@Override
		public BTDeviceProfile[] newArray(int size) {
			return new BTDeviceProfile[size];
		}

	};

	public BTDeviceProfile(Parcel in) {
		name = in.readString();
		type = in.readInt();
		// readTypedList fills the list it is given, so an empty list must exist first.
		services = new ArrayList<BTServiceProfile>();
		in.readTypedList(services, BTServiceProfile.CREATOR);
	}

	@Override
	public String toString() {
		// BTServiceProfile does not override toString, so each service line is the default
		// class-and-hash form.
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append("\n");
		for (BTServiceProfile service : services) {
			sb.append(service.toString());
			sb.append("\n");
		}
		return sb.toString();
	}
}
