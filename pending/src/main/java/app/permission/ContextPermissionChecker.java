package app.permission;

import app.util2.AppContext;

/**
 * Checks against the application context; this is the default checker.
 */
public class ContextPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String str) {
        return c.g.e.a.a(AppContext.appContext, str);
    }
}
