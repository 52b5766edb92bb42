package com.telnonor.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable grouping of a store item's details: sku, title, description, price, type, and the
 * purchase time and order id (0 and "" while it is not owned).
 */
public class TupleStr4 implements Parcelable {

	public TupleStr4(Parcel in) {
		if (in != null) {
			sku = in.readString();
			title = in.readString();
			description = in.readString();
			price = in.readString();
			type = in.readString();
			purchaseTime = in.readLong();
			orderId = in.readString();
		}
	}

	public static final Parcelable.Creator CREATOR = 
			new Parcelable.Creator() {
		public TupleStr4 createFromParcel(Parcel p) {
			return new TupleStr4(p);
		}

		public TupleStr4[] newArray(int size) {
			return new TupleStr4[size];
		}
	};

	public TupleStr4(String sku, String title, String description, String price, String type, long purchaseTime, String orderId) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
		this.type = type;
		this.purchaseTime = purchaseTime;
		this.orderId = orderId;
	}

	public String sku;
	public String title;
	public String description;
	public String price;
	public String type;
	public long purchaseTime;
	public String orderId;

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(sku);
		out.writeString(title);
		out.writeString(description);
		out.writeString(price);
		out.writeString(type);
		out.writeLong(purchaseTime);
		out.writeString(orderId);
	}

}
