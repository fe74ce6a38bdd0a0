package com.obrilia.android.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator: builds an empty UpgradeAppInfo and lets it read its own fields from the
 * parcel.
 */
final class UpgradeAppInfo$1
	implements Parcelable.Creator<UpgradeAppInfo>
{
	public UpgradeAppInfo createFromParcel(Parcel parcel)
	{
		UpgradeAppInfo upgradeappinfo = new UpgradeAppInfo();
		upgradeappinfo.readFromParcel(parcel);
		return upgradeappinfo;
	}

	public UpgradeAppInfo[] newArray(int i)
	{
		return new UpgradeAppInfo[i];
	}
}
