/*
 * Holds product fields parsed from a JSON string and keeps the raw JSON for toString; only the
 * product ID has a getter.
 */
package com.norletix.health.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails
{

    String description;
    String itemType;
    String json;
    String price;
    String productId;
    String title;
    String type;

    /**
     * Missing fields become empty strings, but malformed JSON throws JSONException.
     */
    public ProductDetails(String itemType, String json)
        throws JSONException
    {
        // The caller's itemType is kept apart from the type field read from the JSON, so the two
        // can differ.
        this.itemType = itemType;
        this.json = json;
        JSONObject object = new JSONObject(json);
        productId = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getProductId()
    {
        return productId;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + json;
    }
}
