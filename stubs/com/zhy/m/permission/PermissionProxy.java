// Stand-in for the MPermissions library (com.zhy:mpermission-api), which is not served:
// the interface the checked-in <Activity>$$PermissionProxy classes implement.
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
