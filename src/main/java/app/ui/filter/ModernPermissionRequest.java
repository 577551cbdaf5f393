/*
 * Wraps a Fragment and answers matches by asking that fragment whether a rationale should be shown
 * for the permission.
 */
package app.ui.filter;

import androidx.fragment.app.Fragment;


public class ModernPermissionRequest extends PermissionRequest<Fragment>
{
	public ModernPermissionRequest( final Fragment fragment )
	{
		super( fragment );
	}

	@Override
	public boolean matches( final String permission )
	{
		// Without a host this answers false.
		return value.shouldShowRequestPermissionRationale( permission );
	}
}
