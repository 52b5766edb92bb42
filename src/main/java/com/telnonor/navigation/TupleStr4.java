package com.telnonor.navigation;

/**
 * Grouping of a store item's details: sku, title, description, price, type, and the purchase
 * time and order id (0 and "" while it is not owned).
 */
public class TupleStr4 {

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
}
