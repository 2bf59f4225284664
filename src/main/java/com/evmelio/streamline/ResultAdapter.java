/*
 * Adapts the shared result list to rows showing the title, the description rendered as HTML and a
 * source icon picked from the link, and makes each row open its link when tapped.
 */
package com.evmelio.streamline;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ResultAdapter extends ArrayAdapter<Result>
{

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent )
	{
		View v = convertView;
		// A recycled row is reused as it is; a new one is inflated only when none is given.
		if ( v == null )
		{
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			v = vi.inflate( R.layout.result_item, null );
		}
		final Result r = getItem( position );
		final TextView title = v.findViewById( R.id.title );
		title.setText( r.title );
		final TextView desc = v.findViewById( R.id.desc );
		desc.setText( Html.fromHtml( r.desc ) );
		final ImageView i = v.findViewById( R.id.img );
		// The first matching host substring wins. Hulu and Amazon links choose the subscription
		// icon from the subscription flag, and any other link gets the fallback icon.
		if ( r.url.contains( "google.com" ) )
			i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.google ) );
		else if ( r.url.contains( "hulu.com" ) )
		{
			if ( r.subscription )
				i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.hulusub ) );
			else
				i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.hulu ) );
		}
		else if ( r.url.contains( "netflix.com" ) )
			i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.netflix ) );
		else if ( r.url.contains( "itunes" ) )
			i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.itunes ) );
		else if ( r.url.contains( "amazon.com" ) )
		{
			if ( r.subscription )
				i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.amazonsub ) );
			else
				i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.amazon ) );
		}
		else
			i.setImageDrawable( getContext().getResources().getDrawable( R.drawable.bad ) );
		// A new listener is set on every bind, so a recycled row opens the current result and not
		// the one it showed before.
		v.setOnClickListener( new OnClicker( r.url ) );
		return v;
	}

	public ResultAdapter( final Context context, final int resource, final int textViewResourceId, final List<Result> objects )
	{
		super( context, resource, textViewResourceId, objects );
	}

}
