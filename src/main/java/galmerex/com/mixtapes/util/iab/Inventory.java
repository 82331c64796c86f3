package galmerex.com.mixtapes.util.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns whose signature verified, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
