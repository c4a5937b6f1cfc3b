package net.dravafen.papertrell.inapp.common;

import java.util.HashMap;

/**
 * Stand-in for the billing library's product answer, keyed by product id.
 */
public interface IProductInfo {

    void onProductInfoRecieved(HashMap<String, ProductInfo> result);

    void onError(String error);
}
