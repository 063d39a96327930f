package com.norletix.health.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
  Map<String, ProductDetails> skuDetailsById;
  Map<String, Purchase> purchasesByKey;

  Inventory() {
    skuDetailsById = new HashMap<String, ProductDetails>();
    purchasesByKey = new HashMap<String, Purchase>();
  }

  public Purchase getPurchase(String sku) {
    return purchasesByKey.get(sku);
  }

  void addPurchase(Purchase p) {
    purchasesByKey.put(p.getSku(), p);
  }

  void addSkuDetails(ProductDetails d) {
    skuDetailsById.put(d.getProductId(), d);
  }

  List<String> findSkusByType(String itemType) {
    List<String> skuList = new ArrayList<String>();
    for (Purchase p : purchasesByKey.values()) {
      if (p.getItemType().equals(itemType)) {
        skuList.add(p.getSku());
      }
    }

    return skuList;
  }
}
