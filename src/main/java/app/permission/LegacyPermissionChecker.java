/*
 * Checks a permission for the app context through the androidx PermissionChecker helper instead of
 * ContextCompat.
 */
package app.permission;

import app.util2.AppContext;

public class LegacyPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String str) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(AppContext.appContext, str);
    }
}
