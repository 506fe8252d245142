/*
 * Serializable room snapshot: game and room ids, robot and user counts, Product and User arrays,
 * round and vs ids, and own user id.
 */
package com.calvilio.lo;

import java.io.Serializable;

public class Room implements Serializable {
    public int gameID;
    public int roomID;
    public int robotCount;
    public int userCount;
    public Product[] products;
    public int productCount;
    public User[] users;
    public int roundID;
    public int vsID;
    public int myUserID;
}
