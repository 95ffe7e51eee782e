/*
 * Sends truth-or-dare challenges ("gages") and media files to remote PHP scripts, and checks
 * connectivity. Creating and editing a gage builds a GET query string and sends it from a new
 * thread; the reply is read there and then dropped. Photo and video uploads build a one-part
 * multipart/form-data POST by hand and stream the file into it. An upload counts as done only if
 * the reply contains "uploaded"; otherwise the method calls itself with tried+1, up to five
 * attempts. The uploads block the calling thread, as does hasActiveInternetConnection, which is
 * gated by isNetworkAvailable.
 */
package com.game.andbzh.truthordare.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class NetUtils {
	
	public final static String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Base of the app server; the photo and video script URLs below append a script name, and
	 * doHttpUploadOld appends "up"+(level+1)+".php" directly.
	 */
	public final static String SERVER_BASE = "http://app-server.example/";
	private final static String SERVER_PHOTO = SERVER_BASE+"up.php";
	private final static String SERVER_PHOTO_OK = SERVER_BASE+"up";
	private final static String SERVER_UP_PHOTO = SERVER_BASE+"upPhoto.php";
	private final static String SERVER_UP_PHOTO2 = SERVER_BASE+"upPhoto2.php";
	private final static String SERVER_UP_VIDEO = SERVER_BASE+"upVideo.php";
	private final static String SERVER_UP_VIDEO2 = SERVER_BASE+"upVideo2.php";
	/**
	 * Second host, used here only for creating and editing gages.
	 */
	private final static String SERVER_BASE2 = "http://gage-server.example/up/";
	private final static String SERVER_GAGE = SERVER_BASE2+"addGageNew.php";
	private final static String SERVER_GAGEEDIT = SERVER_BASE2+"editGage.php";

	/**
	 * Starts the upload to up.php at attempt zero; the Activity is not passed on.
	 */
	public static void uploadPhotoOld(Activity aParent, String aFileName) {
		doHttpUpload(aFileName, 0);
	}
	
	/**
	 * Starts the per-level upload at attempt zero; doHttpUploadOld picks the script from aLevel.
	 */
	public static void uploadPhotoOld(Activity aParent, String aFileName, int aLevel) {
		doHttpUploadOld(aFileName, 0, aLevel);
	}

	/**
	 * Shorthand for isOk true, so the photo goes to upPhoto.php tagged with the gage's id and
	 * level.
	 */
	public static void uploadPhoto(Activity aParent, String aFileName, IGage aGage) {
		doHttpUpload(aFileName, 0, aGage, true, true);
	}
	
	/**
	 * isOk chooses upPhoto.php when true and upPhoto2.php when false.
	 */
	public static void uploadPhoto(Activity aParent, String aFileName, IGage aGage, boolean isOk) {
		doHttpUpload(aFileName, 0, aGage, isOk, true);
	}
	
	/**
	 * Same choice for videos: upVideo.php when isOk, else upVideo2.php.
	 */
	public static void uploadVideo(Activity aParent, String aFileName, IGage aGage, boolean isOk) {
		doHttpUpload(aFileName, 0, aGage, isOk, false);
	}
	
	public static void uploadGage(Activity aParent, IGage aGage) {
		uploadMyGage(aParent, aGage);
	}
	
	/**
	 * Builds the query on the calling thread, then sends it from a new thread so the caller does
	 * not wait; nothing is reported back.
	 */
	private static void uploadMyGage(Activity aParent, IGage aGage) {
		String url = SERVER_GAGE+"?";
		// Any gage that is not a Verite is sent as an action.
		String type = aGage instanceof Verite ? "verite" : "action";
		url += "level="+aGage.mType;
		url += "&type="+type;
		// Six values are appended with no separator: index 0 of the hetero, gay and bi arrays,
		// then index 1 of each, so the server must split them by position.
		url += "&genre="+aGage.mIsForHetero[0]+aGage.mIsForGay[0]+aGage.mIsForBi[0]
				+aGage.mIsForHetero[1]+aGage.mIsForGay[1]+aGage.mIsForBi[1];
		// Taken from the R.string.lang resource, so it follows the resource set Android picks for
		// the current locale.
		url += "&lang="+aParent.getString(R.string.lang);
		try {
			 // Only the free-text statement is URL-encoded; if UTF-8 were refused, desc would be
			 // left out and the request still sent.
			 url += "&desc="+URLEncoder.encode(aGage.mEnonce, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url+= "&key=99";
		
		// Copied to a final local so the anonymous Runnable can capture it.
		final String requestURL = url;
		
		Runnable runCallEvent = new Runnable () {
	    	public void run() {
				String response="";
				try {
		
					URL url = new URL(requestURL);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
		
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					
					 
					int current = 0;

					// Collects the reply one byte at a time into a local that is not returned, so
					// only the request's side effect on the server counts.
					while ((current = bis.read()) != -1) {
						response += new String(new byte[]{(byte)current});
					}
				
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			
	    }; 
		
		new Thread(runCallEvent).start();
	} 
		
	/**
	 * The file goes to up.php. Any exception while sending, an error while reading, or a reply
	 * without "uploaded" makes the method recurse with tried+1. It returns after a success or
	 * after attempts 0 to 4 all fail, with no pause between them.
	 */
	public static void doHttpUpload(String aFileName, int tried) {
		boolean result = true;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		// The part is labelled monfichier.png whatever the real file is called.
		String filename = "monfichier.png";
	 
		HttpURLConnection conn = null;
		
		// At tried 5 the method returns without doing anything, which ends the recursion.
		if (tried < 5) {
			try
			{
				
	
				URL url = new URL(NetUtils.SERVER_PHOTO);
				conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are 60 seconds, so one attempt can block for about a minute to
				// connect and again on each read.
				conn.setConnectTimeout(60000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// Body layout: --*****, the part header, a blank line, the raw file bytes, CRLF,
				// then --*****-- to close.
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				conn.setReadTimeout(60000);
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"filename\";filename=\"" + filename +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
	
				FileInputStream fis = new FileInputStream(new File(aFileName));
				// The file is copied in 524288-byte (512 KB) chunks rather than loaded whole.
				int nMaxSize = 1024*512;
				byte[] buffer = new byte[nMaxSize];
				while(true) {
					int nbLecture = fis.read(buffer);
					if (nbLecture == -1) break;
					dos.write(buffer, 0, nbLecture);
				}
				fis.close();
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	
				dos.flush();
				// Closing ends the request body; the response is then read from the same
				// connection.
				dos.close();
			}
			catch (MalformedURLException e) { result = false;Log.e("Photo", "e1");}
			catch (IOException e) { result = false;
			Log.e("Photo", "e2");}
	
			// Ensuite lecture de la réponse 
			if (result) {
			  try
				{ 
					InputStream is = conn.getInputStream();
					
					BufferedInputStream bis = new BufferedInputStream(is, 2048);
			
					
					StringBuffer resultStr = new StringBuffer();
					byte[] buffer = new byte[1024];
	
					
					while(true) {
						int bytes_read = is.read(buffer);
						if(bytes_read == -1) break;
						resultStr.append(new String(buffer, 0, bytes_read));
					}
					
					if (resultStr != null) {
						// Success is a substring search for "uploaded" in the reply; the HTTP
						// status code is not checked.
						result = resultStr.indexOf("uploaded") >= 0;
					}
				}
				catch (IOException e) { result = false;e.printStackTrace(); }
			}
			
			if (!result) {
				doHttpUpload(aFileName, tried+1);
			}
		}
	} 

	/**
	 * Same multipart body and five-attempt retry as doHttpUpload(String,int), but it posts to a
	 * per-level script and also counts any other Exception as a failed attempt.
	 */
	public static void doHttpUploadOld(String aFileName, int tried, int aLevel) {
		boolean result = true;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		String filename = "monfichier.png";
	 
		HttpURLConnection conn = null;
		
		if (tried < 5) {
			try
			{
				
	
				// The level is shifted by one: level 0 posts to up1.php, level 2 to up3.php.
				URL url = new URL(NetUtils.SERVER_BASE+"up"+(aLevel+1)+".php");
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				conn.setReadTimeout(60000);
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"filename\";filename=\"" + filename +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
	
				FileInputStream fis = new FileInputStream(new File(aFileName));
				int nMaxSize = 1024*512;
				byte[] buffer = new byte[nMaxSize];
				while(true) {
					int nbLecture = fis.read(buffer);
					if (nbLecture == -1) break;
					dos.write(buffer, 0, nbLecture);
				}
				fis.close();
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	
				dos.flush();
				dos.close();
			}
			catch (MalformedURLException e) { result = false;Log.e("Photo", "e1");}
			catch (IOException e) { result = false;
			Log.e("Photo", "e2");}
			catch (Exception e) { result = false;e.printStackTrace();}
	
			// Ensuite lecture de la réponse 
			if (result) {
			  try
				{ 
					InputStream is = conn.getInputStream();
					
					BufferedInputStream bis = new BufferedInputStream(is, 2048);
			
					
					StringBuffer resultStr = new StringBuffer();
					byte[] buffer = new byte[1024];
	
					
					while(true) {
						int bytes_read = bis.read(buffer);
						if(bytes_read == -1) break;
						resultStr.append(new String(buffer, 0, bytes_read));
					}
					
					if (resultStr != null && resultStr.indexOf("uploaded") >= 0) result = true;
					else result = false;
				}
				catch (IOException e) { Log.e("Photo", "e3");result = false; }
			}
			
			if (!result) {
				doHttpUploadOld(aFileName, tried+1, aLevel);
			}
		}
	} 

	/**
	 * Sends the old and new statement together with the id and language so the server can find and
	 * change the record. An encoding failure returns before any thread starts.
	 */
	public static void uploadEditGage(Context aParent, IGage aGage, String oldDesc, String aLang) {
		String url = NetUtils.SERVER_GAGEEDIT+"?";
		try {
			url += "descOri="+URLEncoder.encode(oldDesc, "UTF-8");
			url += "&descNew="+URLEncoder.encode(aGage.mEnonce, "UTF-8");
			url += "&id="+aGage.mId;
			url += "&lang="+aLang;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		final String requestURL = url;
		
		Runnable runCallEvent = new Runnable () {
	    	public void run() {
				String response="";
				try {
		
					URL url = new URL(requestURL);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
		
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					
					 
					int current = 0;

					while ((current = bis.read()) != -1) {
						response += new String(new byte[]{(byte)current});
					}
				
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			
	    }; 
		
		new Thread(runCallEvent).start();
	}

	/**
	 * General upload: picks one of four scripts from isPhoto and isOk, and tags the query with the
	 * gage's id and level. The part is named monfichier.png for photos and mavideo.gif for videos.
	 * It retries up to five attempts like the other uploads.
	 */
	public static void doHttpUpload(final String aFileName, final int tried, final IGage aGage, final boolean isOk, final boolean isPhoto) {
	    		boolean result = true;
	    		String lineEnd = "\r\n";
	    		String twoHyphens = "--";
	    		String boundary =  "*****";
	    		String filename;
	    		if (isPhoto) filename = "monfichier.png";
	    		else filename = "mavideo.gif";
	    	 
	    		HttpURLConnection conn = null;
	    		
	    		if (tried < 5) {
	    			try
	    			{
	    				
	    				String url = "";
	    				if (isPhoto) {
	    					if (isOk) url += NetUtils.SERVER_UP_PHOTO+"?";
	    					else url += NetUtils.SERVER_UP_PHOTO2+"?";
	    				} else {
	    					if (isOk) url += NetUtils.SERVER_UP_VIDEO+"?";
	    					else url += NetUtils.SERVER_UP_VIDEO2+"?";
	    				}
	    				
	    				url += "idGage="+aGage.mId;
	    				// niveau carries mType, the same field sent as level when the gage is
	    				// created.
	    				url += "&niveau="+aGage.mType;
	    				
	    				URL urlU = new URL(url);
	    				conn = (HttpURLConnection) urlU.openConnection();
	    				conn.setConnectTimeout(60000);
	    				conn.setDoOutput(true);
	    				conn.setDoInput(true);
	    				conn.setRequestMethod("POST");
	    				conn.setRequestProperty("Connection", "Keep-Alive");
	    				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	    				conn.setReadTimeout(60000);
	    				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	    				dos.writeBytes(twoHyphens + boundary + lineEnd);
	    				dos.writeBytes("Content-Disposition: form-data; name=\"filename\";filename=\"" + filename +"\"" + lineEnd);
	    				dos.writeBytes(lineEnd);
	    		
	    				FileInputStream fis = new FileInputStream(new File(aFileName));
	    				int nMaxSize = 1024*512;
	    				byte[] buffer = new byte[nMaxSize];
	    				while(true) {
	    					int nbLecture = fis.read(buffer);
	    					if (nbLecture == -1) break;
	    					dos.write(buffer, 0, nbLecture);
	    				}
	    				fis.close();
	    				dos.writeBytes(lineEnd);
	    				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	    	
	    				dos.flush();
	    				dos.close();
	    			}
	    			catch (MalformedURLException e) { result = false;e.printStackTrace();}
	    			catch (IOException e) { result = false;e.printStackTrace(); }
	    			catch (Exception e) { result = false;e.printStackTrace(); }
	    	
	    			// Ensuite lecture de la réponse 
	    			if (result) {
	    				// Reset first so that an IOException while reading leaves the attempt
	    				// failed, since the catch below does not set result.
	    				result = false;
	    			  try
	    				{ 
	    					InputStream is = conn.getInputStream();
	    					
	    					BufferedInputStream bis = new BufferedInputStream(is, 2048);
	    			
	    					
	    					StringBuffer resultStr = new StringBuffer();
	    					byte[] buffer = new byte[1024];
	    	
	    					
	    					while(true) {
	    						int bytes_read = bis.read(buffer);
	    						if(bytes_read == -1) break;
	    						resultStr.append(new String(buffer, 0, bytes_read));
	    					}
	    					
	    					if (resultStr != null && resultStr.indexOf("uploaded") >= 0) result = true;
	    					else result = false;
	    				}
	    				catch (IOException e) { e.printStackTrace(); }
	    			}
	    			
	    			if (!result) {
	    				doHttpUpload(aFileName, tried+1, aGage, isOk, isPhoto);
	    			}
	    		}
	}
	
	/**
	 * Returns true whenever Android reports an active network record; it neither checks
	 * isConnected nor contacts any host.
	 */
	public static boolean isNetworkAvailable(Context aContext) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/**
	 * Blocks for up to 10 seconds to connect and returns true only when the probe host answers
	 * HTTP 200; an IOException gives false.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
		boolean result = false;
        if (isNetworkAvailable(context)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.app-server.example").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setUseCaches( false );
                urlc.setConnectTimeout(1000 * 10);
                urlc.connect();
                result = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                Log.e("ToD", "Error checking internet connection", e);
            }
        } else {
            Log.d("ToD", "No network available!");
        }
        return result;
    }
	
	
}
