/*
 * Groups package-visible fields for an item code's fees, rate, quantity and URLs.
 */
package com.app.TMW.dxy.tmw;

public class ItemCodeHolder {
	String url;
	String pyt_fservprocess, description;
	float fee1, fee2, rate;
	int quantity;
	String payTypeItemCode;
	String securityCardUrl;

}
