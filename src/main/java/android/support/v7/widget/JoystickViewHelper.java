package android.support.v7.widget;

import cn.elreza.ko.log.Logger;

/**
 * Holds only a class-level logger and defines no behavior of its own.
 */
public class JoystickViewHelper {
    private static final Logger LOG = Logger.getLogger(JoystickViewHelper.class);
    
}
