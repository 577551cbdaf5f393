/*
 * Checks a permission for the app context through ContextCompat, returning the platform's grant
 * code.
 */
package app.permission;

import androidx.core.content.ContextCompat;

import app.util2.AppContext;

public class ContextPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String str) {
        return ContextCompat.checkSelfPermission(AppContext.appContext, str);
    }
}
