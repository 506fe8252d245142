package cn.elreza.ko.data;

import java.io.Serializable;

/**
 * 空返回数据
 *
 */
public class EmptyResponse implements Serializable {

}
