/*
 * Strategy that returns a platform status code for a named permission string.
 */
package app.permission;

public interface PermissionChecker {
    int checkPermission(String str);
}
