/*
 * Holds queried product details and purchases in two maps keyed by SKU or product id, so a later
 * add with the same key replaces the earlier entry.
 */
package com.norletix.health.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
  Map skuDetailsById;
  Map purchasesByKey;

  Inventory() {
    skuDetailsById = new HashMap();
    purchasesByKey = new HashMap();
  }

  public Purchase getPurchase(String sku) {
    return (Purchase) purchasesByKey.get(sku);
  }

  void addPurchase(Purchase p) {
    purchasesByKey.put(p.getSku(), p);
  }

  void addSkuDetails(ProductDetails d) {
    skuDetailsById.put(d.getProductId(), d);
  }

  /**
   * Scans owned purchases, not product details, and returns their SKUs in map order, which is
   * unspecified.
   */
  List findSkusByType(String itemType) {
    List skuList = new ArrayList();
    for (Purchase p : (Collection<Purchase>) purchasesByKey.values()) {
      if (p.getItemType().equals(itemType)) {
        skuList.add(p.getSku());
      }
    }

    return skuList;
  }
}
