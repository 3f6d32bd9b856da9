package com.zentedor.app;

/**
 * One item row of ItemActivity: a name and a quantity.
 */
public class AddItemModel {

    private String itemNameValue;
    private int qty;

    public String getItemNameValue() {
        return itemNameValue;
    }

    public void setItemNameValue(String itemNameValue) {
        this.itemNameValue = itemNameValue;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
