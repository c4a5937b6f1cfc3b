package net.dravafen.papertrell.inapp.common;

/**
 * Stand-in for the billing library's product details: its price and, when owned, the purchase
 * as the store's JSON (orderId, purchaseToken, acknowledged).
 */
public class ProductInfo {

    private final String productId;
    private final String itemType;
    private final String price;
    private final String currencyCode;
    private final String jsonPurchase;

    public ProductInfo(String productId, String itemType, String price, String currencyCode, String jsonPurchase) {
        this.productId = productId;
        this.itemType = itemType;
        this.price = price;
        this.currencyCode = currencyCode;
        this.jsonPurchase = jsonPurchase;
    }

    public String getProductId() {
        return productId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Null when the product is not owned.
     */
    public String getJsonPurchase() {
        return jsonPurchase;
    }
}
