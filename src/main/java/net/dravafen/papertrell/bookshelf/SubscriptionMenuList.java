package net.dravafen.papertrell.bookshelf;

/**
 * A subscription row: the product's SKU and its store price.
 */
public class SubscriptionMenuList {

    private final String type;
    private final String price;

    public SubscriptionMenuList(String type, String price) {
        this.type = type;
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
