/*
 * Tests an amount against a fixed set of allowed charge points.
 */
package com.calvilio.pay.misc;

import java.util.ArrayList;

/**
 * Summary：判断金额是否为支持的计费点
 */

public class ChargePoint {

    /**
     * Filled once in the static block with 20 unevenly spaced values from 1 to 2000, and not
     * modified afterwards.
     */
    private static final ArrayList<Integer> TIANYI_AP = new ArrayList<Integer>();
    static {
        TIANYI_AP.add(1);
        TIANYI_AP.add(10);
        TIANYI_AP.add(100);
        TIANYI_AP.add(150);
        TIANYI_AP.add(200);
        TIANYI_AP.add(250);
        TIANYI_AP.add(300);
        TIANYI_AP.add(350);
        TIANYI_AP.add(400);
        TIANYI_AP.add(450);
        TIANYI_AP.add(500);
        TIANYI_AP.add(600);
        TIANYI_AP.add(700);
        TIANYI_AP.add(800);
        TIANYI_AP.add(900);
        TIANYI_AP.add(1000);
        TIANYI_AP.add(1200);
        TIANYI_AP.add(1500);
        TIANYI_AP.add(1800);
        TIANYI_AP.add(2000);
    }

    public final static boolean isAmountSupported(int amount) {
        // The int is boxed and matched exactly by a linear scan: 150 returns true, 160 returns
        // false.
        return TIANYI_AP.contains(amount);
    }
}
