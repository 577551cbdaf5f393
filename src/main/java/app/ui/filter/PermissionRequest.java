/*
 * Base class holding a wrapped value for subclasses to test against permission names.
 */
package app.ui.filter;

public abstract class PermissionRequest<T>
{
    public T value;

    public PermissionRequest(T request)
    {
        value = request;
    }

    public abstract boolean matches(String permission);
}
