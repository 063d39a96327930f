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
     * s is the item type and s1 the raw JSON; missing fields become empty strings, but malformed
     * JSON throws JSONException.
     */
    public ProductDetails(String s, String s1)
        throws JSONException
    {
        itemType = s;
        json = s1;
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
        // Shows the raw JSON rather than the parsed fields.
        return (new StringBuilder()).append("SkuDetails:").append(json).toString();
    }
}
