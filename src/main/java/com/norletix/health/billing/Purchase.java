/*
 * Parses only productId, purchaseState and developerPayload out of the JSON and keeps neither the
 * JSON nor the signature.
 */
package com.norletix.health.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: item type, the purchase JSON and its signature; malformed
 * JSON throws JSONException.
 */
public class Purchase
{

    String itemType;
    String sku;
    int purchaseState;
    String developerPayload;

    public Purchase(String itemType, String json, String signature)
        throws JSONException
    {
        this.itemType = itemType;
        JSONObject object = new JSONObject(json);
        // The opt getters never throw: a missing key gives an empty string or 0, so only malformed
        // JSON fails, and a missing purchaseState reads as 0.
        sku = object.optString("productId");
        purchaseState = object.optInt("purchaseState");
        developerPayload = object.optString("developerPayload");
    }

    public String getSku()
    {
        return sku;
    }

    public String getItemType()
    {
        return itemType;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public String getDeveloperPayload()
    {
        return developerPayload;
    }
}
