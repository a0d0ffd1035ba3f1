/*
 * Stand-in for kr.co.namee.permissiongen.PermissionSuccess (the PermissionGen library, once on
 * jcenter, not served by any registry now). Marks the method PermissionGen calls when every
 * permission of requestCode is granted.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    int requestCode();
}
