/*
 * Loads an image over the network and returns it as a Drawable, doing blocking I/O on the calling
 * thread. fetch opens the URL with URL.getContent and the result is cast to an InputStream. Both
 * getDrawable methods decode that stream with Drawable.createFromStream and retry on a null
 * result. If decoding fails, they return the bundled nodata resource. The sized variant scales its
 * result, and after an I/O error it returns the drawable given at construction when there is one.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evrotro.ndfs.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImgFromWeb {
	private static String TAG = "ImgFromWeb";
	
	String url;
	Context context;
	/**
	 * Fallback returned only by the sized getDrawable, and only after fetch throws.
	 */
	Drawable drawable;
    ImgFromWeb(String u, Context c, Drawable d) {
    	url = u;
    	context = c;
    	drawable = d;
    }
    
    /**
     * Leaves drawable null, so the sized getDrawable falls back to the nodata resource on I/O
     * errors.
     */
    ImgFromWeb(String u, Context c) {
    	url = u;
    	context = c;
    }
    
    /**
     * Throws MalformedURLException for an unparsable url string. The returned content is whatever
     * URL.getContent yields, and callers cast it to InputStream.
     */
    private Object fetch() throws MalformedURLException, IOException {
    	URL url2 = new URL(url);
        Object content = url2.getContent();
        return content;
    }
    
    /**
     * Scales the decoded bitmap to exactly width by height without filtering, ignoring aspect
     * ratio; a 200x100 image requested at 50x50 comes back squashed to a square.
     */
    public Drawable getDrawable(int width, int height){
    	try {    		    		
    		InputStream is = (InputStream) this.fetch();
    		Drawable d = Drawable.createFromStream(is, "src");    		
    		// Makes at most two further decode attempts, each on a new fetch, when the first one
    		// returns null.
    		for (int i=0; i < 2; i++){
    			if(d==null){
    				Log.d(TAG, "drwable is null ... try again to load from stream");
    				is.close();
    				is = (InputStream) this.fetch();
    				d = Drawable.createFromStream(is, "src");
    			}
    		}
    		is.close();
    		if (d != null){
    			    			
				Bitmap bm = ((BitmapDrawable)d).getBitmap();
				
				BitmapDrawable bmd = new BitmapDrawable(Bitmap.createScaledBitmap(bm, width, height, false));
						
    			return bmd;
    		} else{
    			Log.d(TAG, "drawable is still null");
    			    			
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nodata);
				
				BitmapDrawable bmd = new BitmapDrawable(bm);
    			
    			return bmd;
    		}
    	    	
    	} catch (MalformedURLException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    	    
    	// Reached only after fetch or close threw.
    	if (drawable != null){
    		return drawable;
    	}
    	else
    	{					
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nodata);
			
			BitmapDrawable bmd = new BitmapDrawable(bm);
    		
    		return bmd;
    	}
    }
    
    /**
     * Returns the decoded drawable unscaled. On I/O errors it always returns the nodata resource
     * and ignores the drawable field.
     */
    public Drawable getDrawable(){
    	try {    		    		
    		InputStream is = (InputStream) this.fetch();
    		Drawable d = Drawable.createFromStream(is, "src");    		
    		for (int i=0; i < 2; i++){
    			if(d==null){
    				Log.d(TAG, "drwable is null ... try again to load from stream");
    				is.close();
    				is = (InputStream) this.fetch();
    				d = Drawable.createFromStream(is, "src");
    			}
    		}
    		is.close();
    		if (d != null){    			
				Bitmap bm = ((BitmapDrawable)d).getBitmap();			
				
    			return d;
    			
    		} else{
    			Log.d(TAG, "drawable is still null");
    			    			
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nodata);
				
				BitmapDrawable bmd = new BitmapDrawable(bm);
    			
    			return bmd;
    		}
    	    	
    	} catch (MalformedURLException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    	    
		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nodata);
		
		BitmapDrawable bmd = new BitmapDrawable(bm);
		
		return bmd;
    }
    
}
