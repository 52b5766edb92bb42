package com.telnonor.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable grouping of a label, two float values and two int values.
 */
public class TupleStr2 implements Parcelable {

	public TupleStr2(Parcel in) {
		if (in != null) {
			label = in.readString();
			left = in.readFloat();
			top = in.readFloat();
			width = in.readInt();
			height = in.readInt();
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

	public TupleStr2(String str1, float x1, float y1, int x2, int y2) {
		this.label = str1;
		this.left = x1;
		this.top = y1;
		this.width = x2;
		this.height = y2;
	}

	public int width;
	public int height;

	public String label;
	public float left;
	public float top;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(label);
		out.writeFloat(left);
		out.writeFloat(top);
		out.writeInt(width);
		out.writeInt(height);
	}

}
