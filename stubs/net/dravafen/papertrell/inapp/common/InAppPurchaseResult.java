package net.dravafen.papertrell.inapp.common;

/**
 * Stand-in for the billing library's purchase result: the product and the store's purchase JSON.
 */
public class InAppPurchaseResult {

    private final String productIdentifier;
    private final String purchaseResponse;

    public InAppPurchaseResult(boolean success, String message, String productIdentifier, String purchaseResponse) {
        this.productIdentifier = productIdentifier;
        this.purchaseResponse = purchaseResponse;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getPurchaseResponse() {
        return purchaseResponse;
    }
}
