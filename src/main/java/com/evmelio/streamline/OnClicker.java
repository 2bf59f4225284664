/*
 * Parses one result's link once and, on tap, starts whatever activity handles viewing that URI,
 * using the tapped view's context.
 */
package com.evmelio.streamline;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OnClicker implements View.OnClickListener
{
	Uri u;

	OnClicker( String url )
	{
		u = Uri.parse( url );
	}

	@Override
	public void onClick( View v )
	{
		final Intent i = new Intent( Intent.ACTION_VIEW, u );
		v.getContext().startActivity( i );
	}

}
