/*
 * Wraps any request object and answers false from matches for every permission.
 */
package app.ui.filter;

public class LegacyPermissionRequest<T> extends PermissionRequest<T>
{
    public LegacyPermissionRequest(T request)
    {
        super(request);
    }

    @Override
    public boolean matches(String permission)
    {
        return false;
    }
}
