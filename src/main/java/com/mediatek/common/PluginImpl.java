package com.mediatek.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * M: This annotation marks a Plugin implementation class with the name of the interface
 * it implements. Main reads it at run time from the classes of the scanned JAR.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginImpl
{
        /** To get interface name
         * @return
         *            Interface name
         */
        String interfaceName();
}
