// Stand-in for the MPermissions library (com.zhy:mpermission-api): marks the method a granted
// request code goes to. No processor runs; the checked-in $$PermissionProxy classes do the routing.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionGrant {
    int value();
}
