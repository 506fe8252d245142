package cn.elreza.ko.data;

import java.io.Serializable;

/**
 * 空请求数据
 *
 */
public class EmptyRequest implements Serializable {

}
