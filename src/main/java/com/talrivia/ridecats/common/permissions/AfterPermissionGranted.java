package com.talrivia.ridecats.common.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * When annotated on a method, this annotation will execute the method again after the appropriate
 * permissions have been granted.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {

    /**
     * Request code for the permission to watch for.
     */
    int value();
}
