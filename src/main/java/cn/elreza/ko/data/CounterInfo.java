/*
 * Plain holder of five int counters, valueA through valueE, with no mapping annotations or
 * behaviour.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

/**
 * 计数信息
 */

public class CounterInfo {

    private static final Logger LOG = Logger.getLogger(CounterInfo.class);

    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
}
