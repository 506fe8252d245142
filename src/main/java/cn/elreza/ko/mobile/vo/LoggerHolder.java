/*
 * Only creates a private static Logger for this class when the class is initialized.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;

public class LoggerHolder {
    private static final Logger logger = Logger.getLogger(LoggerHolder.class);
}
