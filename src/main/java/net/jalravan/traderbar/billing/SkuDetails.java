/*
 * Parses one product's JSON text into string fields once, in the constructor, and keeps the raw
 * text for toString. The getters only read those fields, and malformed text makes the constructor
 * throw JSONException.
 */
package net.jalravan.traderbar.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		// optString leaves a field empty rather than null when its key is missing.
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
