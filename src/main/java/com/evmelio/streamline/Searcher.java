/*
 * Base for the provider searchers, built on AsyncTask. Subclasses supply the background work and
 * can use scrapeURL to fetch HTML with jsoup, or parseURL to stream XML through processDocument.
 * processDocument passes each pull-parser event to three abstract hooks that may return a finished
 * Result. On the UI thread, onPostExecute filters and de-duplicates the batch, merges it into the
 * list shared with the other searchers, re-sorts that list and switches the provider's status
 * views. rate scores how well two titles match.
 */
package com.evmelio.streamline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class Searcher extends AsyncTask<String, Void, List<Result>>
{
	ResultAdapter ra;
	List<Result> rl;
	View v;
	Integer type;
	static final String linkshareID = "YOUR_LINKSHARE_ID";
	
	/**
	 * Static, so it is shared by every Searcher, and each new instance resets it to false.
	 */
	static Boolean error = false;
	Searcher(ResultAdapter ra, List<Result> rl, View v, Integer type)
	{
		this.ra = ra;
		this.rl = rl;
		this.v = v;
		this.type = type;
		error = false;
	}
	
	@Override
	public void onPostExecute(List<Result> result)
	{
		if (result != null)
		{
			// De-duplication uses Result.equals and hashCode and only covers this batch, not
			// entries other searchers already added.
			Set<Result> rset = new HashSet<Result>();
			int oldSize = rl.size();
			for (Result r : result)
			{
				r.title = r.title.trim();
				r.desc = r.desc.replace("This show is currently running. Purchase the latest season and receive new episodes automatically after they air.","");
				r.desc = r.desc.trim();
				// Results scoring 0 or below are dropped; rate returns -1 for no match.
				if (r.fit > 0)
				{
					// Caps descriptions at 100 characters: 97 kept plus "..." makes 100.
					if (r.desc.length() > 100)
						r.desc = r.desc.substring(0, 97) + "...";
					if (rset.contains(r))
					{
						// merge the counts of the duplicate into the new entry, then replace it
						for (Result rinhash : rset) {
						    if (rinhash.equals(r))
						    {
						    	r.subSeasons += rinhash.subSeasons;
						    	r.subVideos += rinhash.subVideos;
						    	r.seasons += rinhash.seasons;
						    	r.videos += rinhash.videos;
						    }
						}
						// remove then add keeps the new object r, which now holds the merged
						// counts, in place of the old equal entry.
						rset.remove(r);
						rset.add(r);
					}
					else
						rset.add(r);
				}
			}
			Log.i("searcher", "Result size was " + rl.size());
			Log.i("searcher", "Adding in " + rset.size() + " results...");
			rl.addAll(rset);
			Log.i("searcher", "Result size now " + rl.size());
			if (!rl.isEmpty())
			{
				// Sorting the whole shared list puts this batch in order together with results
				// from the other providers.
				Collections.sort(rl);
		        ra.notifyDataSetChanged();
			}
			v.findViewById(R.id.bar).setVisibility(View.GONE);
			// The good icon shows only if this batch grew the list; a null result skips all of
			// this and leaves the progress bar visible.
			if (oldSize != rl.size())
				v.findViewById(R.id.good).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.bad).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCancelled()
	{
		super.onCancelled();
	}
	
	
	static Integer rate(String title, String rateAgainst)
	{
		// Keeps only lowercase letters, digits, quotes and spaces. For example, "The Office!"
		// becomes "the office".
		title = title.toLowerCase().replaceAll("[^a-z0-9\'\" ]", "").trim();
		rateAgainst = rateAgainst.toLowerCase().replaceAll("[^a-z0-9\'\" ]", "").trim();
		Integer fit = -1;
		// An exact match scores 100 plus the product of the lengths, e.g. "office" vs "office"
		// gives 136. Otherwise one title must appear as whole words inside the other, and the
		// score is the shorter title's length: "the office" vs "office" matches on endsWith and
		// gives 6. No match gives -1.
		if (title.equals(rateAgainst))
			fit = 100 + rateAgainst.length() * title.length();
		else if (title.contains(" " + rateAgainst + " "))
			fit = rateAgainst.length();
		else if (rateAgainst.contains(" " + title + " "))
			fit = title.length();
		else if (title.endsWith(" " + rateAgainst))
			fit = rateAgainst.length();
		else if (rateAgainst.endsWith(" " + title))
			fit = title.length();
		else if (title.startsWith(rateAgainst + " "))
			fit = rateAgainst.length();
		else if (rateAgainst.startsWith(title + " "))
			fit = title.length();
		Log.i("searcher", title + " : " + rateAgainst + " = " + fit);
		return fit;
	}
	
	static Document scrapeURL(String u)
	{
		Document d = null;
		try {
			// ignoreHttpErrors returns a document even for an error status; maxBodySize(0) removes
			// jsoup's body size limit.
			d = Jsoup.connect(u).ignoreHttpErrors(true).maxBodySize(0).get();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null when the fetch threw anything.
		return d;
		
	}
	
	List<Result> parseURL(String u)
	{
		List<Result> retList = null;
		try {
			// If getParser returns null, processDocument throws, the last catch handles it and the
			// method returns null.
			retList = processDocument(getParser(new URL(u)));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retList;
	}
	
	static XmlPullParser getParser(URL u)
	{
		XmlPullParser xpp = null;
		try
		{
		    xpp = XmlPullParserFactory.newInstance().newPullParser();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			// Here xpp is still null, so this also returns null.
			return xpp;
		}
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		try
		{
			// A null encoding lets the parser detect the encoding from the stream itself.
			xpp.setInput(urlConnection.getInputStream(), null);
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return xpp;
	}
	
	
	public List<Result> processDocument(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		List<Result> retList = new Vector<Result>();
		int eventType = xpp.getEventType();
		// Each event is dispatched to a hook, and any non-null Result it returns is kept. The loop
		// stops at END_DOCUMENT or once the task is cancelled, which returns whatever was
		// collected so far.
		do
		{
			Result r = null;
			if (eventType == XmlPullParser.START_DOCUMENT) 
			{
				Log.d("parser","Start document");
			}
			else if (eventType == XmlPullParser.END_DOCUMENT) 
			{
				Log.d("parser","End document");
			}
			else if (eventType == XmlPullParser.START_TAG) 
			{
				r = processStartElement(xpp);
			}
			else if (eventType == XmlPullParser.END_TAG) 
			{
				r = processEndElement(xpp);
			}
			else if (eventType == XmlPullParser.TEXT) 
			{
				r = processText(xpp);
		    }
			if (r != null)
				retList.add(r);
			eventType = xpp.next();
		}
		while (eventType != XmlPullParser.END_DOCUMENT && !this.isCancelled());
		return retList;
	}
	abstract Result processStartElement(XmlPullParser xpp) throws XmlPullParserException, IOException;
	abstract Result processEndElement(XmlPullParser xpp) throws XmlPullParserException, IOException;
	abstract Result processText(XmlPullParser xpp) throws XmlPullParserException, IOException;
	

}
