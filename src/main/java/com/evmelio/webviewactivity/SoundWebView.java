/*
 * Routes link clicks from a WebView: web links open in an outside viewer, mailto links are split
 * into their parts and handed to an email app, mp3 links play a file from the app's assets, and a
 * link ending in "stop" stops that sound. All other links return false, so the WebView loads them
 * itself. The one MediaPlayer in mp is shared between the mp3 and stop branches, so each new sound
 * replaces the previous one.
 */
package com.evmelio.webviewactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

// this links to documents that live on the Internet through the native web interface
// interprets mailto: urls to populate and pass data to the Android emailer
// plays mp3 files from the assets and stops them on a "stop" url
public class SoundWebView extends WebViewClient {
  
  /**
   * The player for the last mp3 link, or null when none has been made or a stop link has released
   * it.
   */
  public MediaPlayer mp = null;
  /**
   * The context whose assets hold the mp3 files, set once in the constructor.
   */
  Context context = null;
  
  public SoundWebView(Context c) {
     super();
     context = c;
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // True means this method handled the URL and the WebView does not load it.
    boolean retValue = true;
    // Both http and https links match this prefix and are sent to whatever app handles
    // ACTION_VIEW.
    if (url.startsWith("http")) {
       view.getContext().startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
    } else if (url.startsWith("mailto:")) {
       String mailto = url.replaceFirst("mailto:","");
       String theEmail = "";
       String theEmailCC = "";
       String theEmailBCC ="";
       String theSubject = "";
       String theBody = "";
       
       Boolean hasEmail = true;    // there is always one
       Boolean hasEmailCC = mailto.contains("&cc=");
       Boolean hasEmailBCC = mailto.contains("&bcc=");
       Boolean hasSubject = mailto.contains("&subject=");
       Boolean hasBody = mailto.contains("&body=");

       int posEmail = 0;   // there is always one 
       int posEmailCC = hasEmailCC ? mailto.indexOf("&cc=") : 0;
       int posEmailBCC = hasEmailBCC ? mailto.indexOf("&bcc=") : 0;
       int posSubject = hasSubject ? mailto.indexOf("&subject=") : 0;
       int posBody = hasBody ? mailto.indexOf("&body=") : 0;
       
       // each part runs up to the start of the next part that is present
       if ((hasEmail) && (hasEmailCC))
         theEmail = mailto.substring(posEmail, posEmailCC-posEmail);
       else if ((hasEmail) && (hasEmailBCC))
         theEmail = mailto.substring(posEmail, posEmailBCC-posEmail);
       else if ((hasEmail) && (hasSubject))
           theEmail = mailto.substring(posEmail, posSubject-posEmail); 
       else if ((hasEmail) && (hasBody)) 
           theEmail = mailto.substring(posEmail, posBody-posEmail);
       else if (hasEmail)
          theEmail = mailto;
       
       if ((hasEmailCC) && (hasEmailBCC))
         theEmailCC = mailto.substring(posEmailCC, posEmailBCC);
       else if ((hasEmailCC) && (hasSubject))
         theEmailCC = mailto.substring(posEmailCC, posSubject);
       else if ((hasEmailCC) && (hasBody)) 
         theEmailCC = mailto.substring(posEmailCC, posBody);
       else if (hasEmailCC) 
         theEmailCC = mailto.substring(posEmailCC);
       // The cut piece still starts with its tag, so the tag is removed here; the same is done for
       // the later parts.
       theEmailCC = theEmailCC.replace("&cc=", "");
 
       if ((hasEmailBCC) && (hasSubject))
         theEmailBCC = mailto.substring(posEmailBCC, posSubject);
       else if ((hasEmailBCC) && (hasBody)) 
         theEmailBCC = mailto.substring(posEmailBCC, posBody);
       else if (hasEmailBCC)   
         theEmailBCC = mailto.substring(posEmailBCC);
       theEmailBCC = theEmailBCC.replace("&bcc=", "");

       if ((hasSubject) && (hasBody))
         theSubject = mailto.substring(posSubject, posBody);
       else if (hasSubject) 
         theSubject = mailto.substring(posSubject);  
       theSubject = theSubject.replace("&subject=","");
       
       if (hasBody) 
         theBody = mailto.substring(posBody);
       theBody = theBody.replace("&body=", "");
       
       // Only %20 and %0A are decoded; any other percent escape stays as written.
       theSubject = theSubject.replace("%20", " ");
       theBody = theBody.replace("%20", " ");
       theBody = theBody.replace("%0A", "\n");

       // magic to launch the Android email interface in the view context
       Intent emailIntent = new Intent(Intent.ACTION_SEND);
       // The type marks the intent as an email message for the apps that can send it.
       emailIntent.setType("message/rfc822");     
       emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{theEmail});  
       // Optional parts are added only when their tag appeared, so an empty field is never sent.
       if (hasEmailCC)
          emailIntent.putExtra(Intent.EXTRA_CC, new String[]{theEmailCC});
       if (hasEmailBCC)
          emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{theEmailBCC});
       if (hasSubject)
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, theSubject);
       if (hasBody)
          emailIntent.putExtra(Intent.EXTRA_TEXT, theBody);
       view.getContext().startActivity(emailIntent); 

    } else if (url.endsWith(".mp3")) {
          // Each mp3 link releases the earlier player and makes a new one, which a "stop" link
          // stops and releases.
          if (mp != null)
             mp.release();
          mp = new MediaPlayer();  
          try {
             // openFd takes a path relative to the assets folder, so the asset URL prefix is
             // removed first.
             String theFile = url.replace("file:///android_asset/", ""); 
             Log.i("SoundWebView", theFile);
             AssetFileDescriptor afd = context.getAssets().openFd(theFile);  
             // The offset and length are passed because an asset descriptor can point into a
             // region of a larger file.
             mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
             afd.close();  
             // prepare is synchronous, so the sound is ready when start is called on the next
             // line.
             mp.prepare();  
             mp.start();  
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();   
          }
   
    } else if (url.toLowerCase().endsWith("stop")) {
       // The test ignores case, and it runs only when the URL does not end in ".mp3".
       try {
          if (mp != null) {
             mp.stop();
             mp.release();
             mp = null;
          }
       } catch (IllegalArgumentException e) {
         e.printStackTrace();
       } catch (IllegalStateException e) {
           e.printStackTrace();
       }
     
    } else {
       // Other links, such as file pages under the assets, are left to the WebView.
       retValue = false;
    }

    return retValue; 
  }
}
