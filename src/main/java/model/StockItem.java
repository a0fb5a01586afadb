/*
 * Holds one store's transformer stock as strings: a count for each of nineteen capacities, the
 * store name and a total. Values are kept exactly as given and never parsed or summed, so total is
 * not checked against the sizes. An instance is built either empty, with the public fields set
 * directly, or through the full constructor, and the getters only read those fields back.
 */
package model;

/**
 * One store's transformer stock: the count for each capacity (kVA) and their total.
 */
public class StockItem {

    public String size10;
    public String size15;
    public String size25;
    public String size50;
    public String size63;
    public String size100;
    public String size125;
    public String size150;
    public String size160;
    public String size200;
    public String size250;
    public String size300;
    public String size315;
    public String size400;
    public String size500;
    public String size630;
    public String size750;
    public String size1000;
    public String size1250;
    public String storeName;
    public String total;

    /**
     * All fields start null, and a getter on an unset field returns null.
     */
    public StockItem() {
    }

    /**
     * All twenty-one parameters are Strings matched by position, so a swapped pair still compiles.
     * The order is the nineteen sizes from smallest to largest, then storeName, then total. For
     * example, a first argument of "4" ends up in size10 and is what getSize10 returns.
     */
    public StockItem(String size10, String size15, String size25, String size50, String size63, String size100,
                     String size125, String size150, String size160, String size200, String size250, String size300,
                     String size315, String size400, String size500, String size630, String size750, String size1000,
                     String size1250, String storeName, String total) {
        this.size10 = size10;
        this.size15 = size15;
        this.size25 = size25;
        this.size50 = size50;
        this.size63 = size63;
        this.size100 = size100;
        this.size125 = size125;
        this.size150 = size150;
        this.size160 = size160;
        this.size200 = size200;
        this.size250 = size250;
        this.size300 = size300;
        this.size315 = size315;
        this.size400 = size400;
        this.size500 = size500;
        this.size630 = size630;
        this.size750 = size750;
        this.size1000 = size1000;
        this.size1250 = size1250;
        this.storeName = storeName;
        this.total = total;
    }

    public String getSize10() {
        return size10;
    }

    public String getSize15() {
        return size15;
    }

    public String getSize25() {
        return size25;
    }

    public String getSize50() {
        return size50;
    }

    public String getSize63() {
        return size63;
    }

    public String getSize100() {
        return size100;
    }

    public String getSize125() {
        return size125;
    }

    public String getSize150() {
        return size150;
    }

    public String getSize160() {
        return size160;
    }

    public String getSize200() {
        return size200;
    }

    public String getSize250() {
        return size250;
    }

    public String getSize300() {
        return size300;
    }

    public String getSize315() {
        return size315;
    }

    public String getSize400() {
        return size400;
    }

    public String getSize500() {
        return size500;
    }

    public String getSize630() {
        return size630;
    }

    public String getSize750() {
        return size750;
    }

    public String getSize1000() {
        return size1000;
    }

    public String getSize1250() {
        return size1250;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Returns total as stored; it is not recomputed from the nineteen size fields.
     */
    public String getTotal() {
        return total;
    }
}
