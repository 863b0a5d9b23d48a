package com.htc.blinkfeed.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the HTC BlinkFeed plug-in SDK (not available here): marks the class the feed host
 * loads as a plug-in, with its icon, label, name and the timeline provider class it creates.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BlinkFeedPlugin {
    int icon();

    int label();

    String name();

    Class<?> timelineProvider();
}
