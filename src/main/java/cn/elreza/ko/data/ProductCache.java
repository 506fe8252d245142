/*
 * Holds products in two forms. items is a list that the constructor creates empty and that
 * findProductById searches. products is an array filled from the JSON key products.
 * findProductById reads only items, never the products array. The constructor stores capacity, and
 * loaded starts false.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品缓存
 */

public class ProductCache implements Serializable {

    private static final Logger LOG = Logger.getLogger(ProductCache.class);

    /**
     * 缓存容量
     */
    private int capacity;
    /**
     * 是否已经加载
     */
    private boolean loaded = false;
    /**
     * 产品列表
     */
    public List<ProductItem> items;
    /**
     * 从后台获取到的产品列表
     */
    @SerializedName(value = "products")
    public ProductItem[] products;
    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public ProductCache(int capacity) {
        this.capacity = capacity;
        // items starts empty, so findProductById returns null until entries are added to this
        // public list.
        this.items = new ArrayList<>();
    }

    /**
     * 根据产品ID获取产品
     *
     * @param productId 产品ID
     * @return 产品，找不到时为null
     */
    public final ProductItem findProductById(int productId) {
        // Linear scan that returns the first item whose productId matches, or null; an empty list
        // skips the loop.
        if (!items.isEmpty()) {
            for (ProductItem item : items) {

                if (productId == item.productId) {
                    return item;
                }
            }
        }
        return null;
    }

}
