// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), which no registry here serves.
// Java, so that callers may override with List<String> or List<String?> and pass a SAM lambda.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The granted ones of the asked permissions; all is true when every one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied ones; never is true when one of them may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
