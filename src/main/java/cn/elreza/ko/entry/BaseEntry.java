/*
 * Empty Serializable base class with no fields or methods of its own.
 */
package cn.elreza.ko.entry;

import java.io.Serializable;

public class BaseEntry implements Serializable {
}
