package app.ui.filter;

import androidx.fragment.app.Fragment;

import c.k.a.e_2;
import c.k.a.i_2;

public class ModernPermissionRequest extends PermissionRequest<Fragment>
{
	public ModernPermissionRequest( final Fragment fragment )
	{
		super( fragment );
	}

	@Override
	public boolean matches( final String permission )
	{
		// When t is null, this answers false without calling p.
		final i_2 fm = value.t;
		return fm != null && c.g.d.a.p( ( (e_2.a)fm ).this$0, permission );
	}
}
