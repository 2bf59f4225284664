/*
 * Holds one search hit, filled by the searchers and shown by ResultAdapter. Ordering puts the
 * higher fit first and breaks ties by case-insensitive title. Equality and hash use only title and
 * subscription, which the searchers' HashSet merging relies on.
 */
package com.evmelio.streamline;

public class Result implements Comparable<Result>
{
	String title;
	String url;
	String desc;
	Boolean subscription;
	Integer fit;
	Integer subVideos;
	Integer videos;
	Integer subSeasons;
	Integer seasons;
	Integer movies;
	Integer clips;
	Boolean isTv;

	Result()
	{
		title = url = desc = null;
		subscription = false;
		fit = -1;
		// The defaults count one free and one subscription video and no seasons; the Hulu searcher
		// resets the video counts to zero.
		subVideos = videos = 1;
		subSeasons = seasons = 0;
		isTv = false;
	}

	public Result( Result r )
	{
		super();
		this.title = r.title;
		this.url = r.url;
		this.desc = r.desc;
		this.subscription = r.subscription;
		this.fit = r.fit;
		this.subVideos = r.subVideos;
		this.videos = r.videos;
		this.subSeasons = r.subSeasons;
		this.seasons = r.seasons;
		this.isTv = r.isTv;
	}

	@Override
	public int compareTo( Result another )
	{
		// For fits 5 and 3, another.fit minus this.fit is -2 for the 5, so it sorts first; equal
		// fits fall back to the titles.
		return another.fit - this.fit == 0 ? this.title.toLowerCase().compareTo( another.title.toLowerCase() ) : another.fit - this.fit;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( subscription == null ) ? 0 : subscription.hashCode() );
		result = prime * result + ( ( title == null ) ? 0 : title.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		Result other = (Result) obj;
		if ( subscription == null )
		{
			if ( other.subscription != null )
				return false;
		}
		else if ( !subscription.equals( other.subscription ) )
			return false;
		if ( title == null )
		{
			if ( other.title != null )
				return false;
		}
		else if ( !title.equals( other.title ) )
			return false;
		return true;
	}

}
