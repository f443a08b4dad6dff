/*
 * Caches images as PNG files in the app's private storage, named by the Base64 SHA-256 hash of the
 * image URL plus .png. getCacheFile fetches an image only when its file is missing, choosing
 * downloadBitmapHttps or downloadBitmap from the URL text; each downloader decodes the response
 * into a Bitmap and re-encodes it as PNG into the open file. getImage later decodes that file back
 * into a Bitmap. One shared instance comes from getInstance, and each method takes the Context as
 * an argument instead of storing it.
 */
package net.elbenor.jeff.app.rollerparis.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.SSLCertificateSocketFactory;
import android.util.Base64;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class CacheStoreImage {

    /**
     * The shared instance, null until the first getInstance call.
     */
    private static CacheStoreImage INSTANCE = null;

    private CacheStoreImage(){}

    /**
     * Rechecks null while holding the lock, so two threads that both saw null in getInstance still
     * construct only one instance.
     */
    private static synchronized void createInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new CacheStoreImage();
    }

    public static CacheStoreImage getInstance()
    {
        // Takes the lock only while no instance exists; later calls return without synchronizing.
        if (INSTANCE == null)
            createInstance();

        return INSTANCE;
    }


    /**
     * Null when no file exists for the URL, it cannot be read, or BitmapFactory cannot decode it.
     * The URL text must match the one given to getCacheFile exactly, since any difference gives
     * another hash.
     */
    public Bitmap getImage(String feedImageURL, Context context) {
        Bitmap aBitmap = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(feedImageURL.getBytes());
            String strFileName = Base64.encodeToString(md.digest(), Base64.URL_SAFE) + ".png";

            if (context.getFileStreamPath(strFileName).exists()) {
                InputStream aInputStream = context.openFileInput(strFileName);
                aBitmap = BitmapFactory.decodeStream(aInputStream);
                aInputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return aBitmap;
    }



    /**
     * Downloads only when no file exists for this URL. A failed or empty download is deleted, so
     * a later call tries again.
     */
    public void getCacheFile(String feedImageURL, Context context) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(feedImageURL.getBytes());
            String strFileName = Base64.encodeToString(md.digest(), Base64.URL_SAFE) + ".png";

            if (!context.getFileStreamPath(strFileName).exists()) {
                try {
                    FileOutputStream fileOutputStream = context.openFileOutput(strFileName, Context.MODE_PRIVATE);

                    boolean bOk;
                    // Any URL containing the text https anywhere takes the HTTPS path; all others
                    // use a plain HttpURLConnection.
                    if (feedImageURL.contains("https"))
                        bOk = downloadBitmapHttps(feedImageURL, fileOutputStream);
                    else
                        bOk = downloadBitmap(feedImageURL, fileOutputStream);

                    fileOutputStream.close();

                    // Other statuses write nothing: an empty file is no image either
                    if (!bOk || context.getFileStreamPath(strFileName).length() == 0)
                        context.deleteFile(strFileName);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    // Download bitmap function
    private boolean downloadBitmap(String linkCover, FileOutputStream aOutputStream) {

        // Returns false only when an exception is thrown; a 301 whose target does not answer 200
        // also returns true with nothing written.
        final String TAG = "Exception";
        boolean bOk = true;
        try {
            URL url = new URL(linkCover);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();
            int iResponse = connection.getResponseCode();

            switch(iResponse) {
                case HttpURLConnection.HTTP_OK:
                    InputStream aInputStream = connection.getInputStream();
                    // Decoding and re-encoding makes the cached file PNG whatever format the
                    // server sent; PNG is lossless, so Android ignores the quality value 90.
                    Bitmap aBitmap = BitmapFactory.decodeStream(aInputStream);
                    aInputStream.close();

                    aBitmap.compress(Bitmap.CompressFormat.PNG, 90, aOutputStream);
                    break; // fine
                case HttpURLConnection.HTTP_MOVED_PERM:
                    // Only one redirect is followed, and only for 301; the Location must be an
                    // absolute URL or new URL throws and false is returned.
                    String urlNew = connection.getHeaderField("Location");
                    url = new URL(urlNew);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream aInputStream2 = connection.getInputStream();
                        Bitmap aBitmap2 = BitmapFactory.decodeStream(aInputStream2);
                        aInputStream2.close();

                        aBitmap2.compress(Bitmap.CompressFormat.PNG, 90, aOutputStream);

                    }
                    break;
            }
        }
        catch (Exception e) {
            // Reached by any failure in connecting, decoding or writing; false makes getCacheFile
            // delete the file.
            Log.e(TAG, e.toString());
            bOk = false;

        }

        return bOk;
    }

    /**
     * Same flow as downloadBitmap, but over HttpsURLConnection with a socket factory set before
     * each connect.
     */
    private boolean downloadBitmapHttps(String linkCover, FileOutputStream aOutputStream) {

        final String TAG = "Exception";
        boolean bOk = true;
        try {
            URL url = new URL(linkCover);
            HttpsURLConnection connection =  (HttpsURLConnection)url.openConnection();
            // getDefault(0, null) gives a factory with no handshake timeout and no SSL session
            // cache.
            SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getDefault(0, null);
            connection.setSSLSocketFactory(sslFactory);
            connection.setDoInput(true);
            connection.connect();
            int iResponse = connection.getResponseCode();

            switch(iResponse) {
                case HttpURLConnection.HTTP_OK:
                    InputStream aInputStream = connection.getInputStream();
                    Bitmap aBitmap = BitmapFactory.decodeStream(aInputStream);
                    aInputStream.close();

                    aBitmap.compress(Bitmap.CompressFormat.PNG, 90, aOutputStream);
                    break; // fine
                case HttpURLConnection.HTTP_MOVED_PERM:
                    String urlNew = connection.getHeaderField("Location");
                    url = new URL(urlNew);
                    // The redirect target is cast to HttpsURLConnection too, so a redirect to a
                    // plain http URL throws and ends in false.
                    connection = (HttpsURLConnection) url.openConnection();
                    sslFactory = SSLCertificateSocketFactory.getDefault(0, null);
                    connection.setSSLSocketFactory(sslFactory);
                    connection.setDoInput(true);
                    connection.connect();
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream aInputStream2 = connection.getInputStream();
                        Bitmap aBitmap2 = BitmapFactory.decodeStream(aInputStream2);
                        aInputStream2.close();

                        aBitmap2.compress(Bitmap.CompressFormat.PNG, 90, aOutputStream);

                    }
                    break;
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            bOk = false;

        }

        return bOk;
    }

    // TODO ce n'est clean mais fonctionel
    public void ClearCache(Context aContext) {

        // A null context makes the call do nothing.
        if (aContext == null)
            return;

        // Deletes every private file ending in .png, including those of a CacheStoreData created
        // with extension png, since both use the same directory.
        final String[] strListFileName = aContext.fileList();

        for(int i = 0; i < strListFileName.length; i++) {
            if (strListFileName[i].endsWith(".png") == true)
                aContext.deleteFile(strListFileName[i]);
        }
    }

}
