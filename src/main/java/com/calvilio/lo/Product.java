/*
 * Plain holder for one product: its id, owning game, icon, name, current cost, user stock and
 * type.
 */
package com.calvilio.lo;

public class Product {

    public int productID;
    public int productGame;
    public String icon = "";
    public String name = "";
    public int currentCostCount;
    public int userStockCount;
    public int productType;
}
