/*
 * Holds one book shelf's row with no checks: its id, subscription status and the start and expiry
 * dates as text, each read and written through a getter and setter.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

/**
 * A book shelf's row in the library database. The subscription dates are text MM/dd/yyyy.
 */
public class BookShelf {

    /**
     * The key BookShelfViewModel looks the row up and updates it by.
     */
    private String bookShelfId;
    /**
     * 0 until it is set.
     */
    private int subscriptionStatus;
    private String subscriptionStartDate;
    private String subscriptionExpiryDate;

    public String getBookShelfId() {
        return bookShelfId;
    }

    public void setBookShelfId(String bookShelfId) {
        this.bookShelfId = bookShelfId;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public String getSubscriptionExpiryDate() {
        return subscriptionExpiryDate;
    }

    public void setSubscriptionExpiryDate(String subscriptionExpiryDate) {
        this.subscriptionExpiryDate = subscriptionExpiryDate;
    }
}
