/*
 * Report row that can be written to a Parcel and rebuilt from it; CREATOR builds single rows and
 * arrays for the framework.
 */
package com.telnonor.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable report row: a label, its amount, its share of the total (negative marks a period's
 * header row), a count and a colour.
 */
public class TupleStr2 implements Parcelable {

	/**
	 * Fields are read in the order writeToParcel writes them: label, amount, percent, count,
	 * colour. Changing one order without the other scrambles the rows. A null parcel leaves every
	 * field at its default.
	 */
	public TupleStr2(Parcel in) {
		if (in != null) {
			label = in.readString();
			amount = in.readFloat();
			percent = in.readFloat();
			count = in.readInt();
			color = in.readInt();
		}
	}

	public static final Parcelable.Creator CREATOR = 
			new Parcelable.Creator() {
		public TupleStr2 createFromParcel(Parcel p) {
			return new TupleStr2(p);
		}

		public TupleStr2[] newArray(int size) {
			return new TupleStr2[size];
		}
	};

	public TupleStr2(String label, float amount, float percent, int count, int color) {
		this.label = label;
		this.amount = amount;
		this.percent = percent;
		this.count = count;
		this.color = color;
	}

	public int count;
	public int color;

	public String label;
	public float amount;
	public float percent;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(label);
		out.writeFloat(amount);
		out.writeFloat(percent);
		out.writeInt(count);
		out.writeInt(color);
	}

}
