package cn.elreza.ko.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.SOURCE )
@Target( { ElementType.ANNOTATION_TYPE } )
public @interface IntDef {
    /** Defines the allowed constants for this element */
    long[] value();

    /** Defines whether the constants can be used as a flag, or just as an enum */
    boolean flag();
}
