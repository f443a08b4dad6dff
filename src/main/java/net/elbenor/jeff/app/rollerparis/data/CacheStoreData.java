/*
 * Downloads files into the app's private storage and serves them back, one file per key. A key is
 * appended to m_strUrlBase, that URL is hashed with SHA-256, and the hash is Base64-encoded with
 * m_strExtensionFile added, so isDataExist, getData and getCacheFile all find the same file for
 * the same key. getCacheFile downloads through downloadData and copyStream only when no file
 * exists, and deletes the file if downloadData reports failure; getData then opens a stream on it.
 */
package net.elbenor.jeff.app.rollerparis.data;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheStoreData  {
    protected Context m_context;
    /**
     * Joined to each key both for the hash and for the download URL, so changing it makes files
     * cached under the old prefix unreachable by key.
     */
    protected String m_strUrlBase;
    /**
     * Added after a dot to every cache file name; ClearCache picks files by this suffix, so
     * instances with the same extension clear each other's files.
     */
    protected String m_strExtensionFile;

    public CacheStoreData(String aExtension, String aUrlBase, Context aContext) {
        m_context = aContext;
        m_strExtensionFile = aExtension;
        m_strUrlBase= aUrlBase;
    }

    /**
     * Checks only that the file exists, not its content. getCacheFile creates the file before its
     * download starts, so this already returns true while a download runs.
     */
    public boolean isDataExist(String strKeyUrl) {
        boolean bDataExist = false;
        try {
            String aUrl = m_strUrlBase + strKeyUrl;

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(aUrl.getBytes());
            // With Base64.URL_SAFE the digest never contains '/' and can be used as a
            // file name in the app's private directory; every method here must build the name the
            // same way or they will not find each other's files.
            String strFileName = Base64.encodeToString(md.digest(), Base64.URL_SAFE) + "." + m_strExtensionFile;

            bDataExist= m_context.getFileStreamPath(strFileName).exists();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return bDataExist;
    }


    // TODO gérer si le fichier est vide
    public InputStream getData(String aKeyUrl) {
        // Null when no file exists or it cannot be opened; otherwise the caller owns the open
        // stream and must close it.
        InputStream aInputStream = null;

        try {
            String aUrl = m_strUrlBase + aKeyUrl;

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(aUrl.getBytes());
            String strFileName = Base64.encodeToString(md.digest(), Base64.URL_SAFE) + "." + m_strExtensionFile;

            if (m_context.getFileStreamPath(strFileName).exists()) {
                aInputStream = m_context.openFileInput(strFileName);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return aInputStream;
    }


    // TODO gérer si le fichier est vide
    public void getCacheFile(String aKeyUrl) {
        try {
            String aUrl = m_strUrlBase + aKeyUrl;

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(aUrl.getBytes());
            String strFileName = Base64.encodeToString(md.digest(), Base64.URL_SAFE) + "." + m_strExtensionFile;

            boolean bError = false;
            // An existing file is never refreshed; it must be removed first, for example by
            // ClearCache, before a new download happens.
            if (!m_context.getFileStreamPath(strFileName).exists()) {
                try {
                    FileOutputStream fileOutputStream = m_context.openFileOutput(strFileName, Context.MODE_PRIVATE);

                    if (downloadData(aUrl, fileOutputStream) == false)
                        bError = true; // erreur, on detruit le fihier pour le refaire plus tard

                    fileOutputStream.close();

                    if (bError)
                        m_context.deleteFile(strFileName); // le fichier est invalide, on le supprime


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

    // Download data function
    private boolean downloadData(String aLink, FileOutputStream aOutputStream) {

        // True only when the server answers 200, directly or after a single 301, and the body
        // copies without an exception: 200 or 301 then 200 give true, while 302, 404 or a second
        // 301 give false.
        final String TAG = "Exception";
        boolean bOk = true;
        try {
            URL url = new URL(aLink);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();
            int iResponse = connection.getResponseCode();

            switch(iResponse) {
                case HttpURLConnection.HTTP_OK:
                    copyStream(connection.getInputStream(), aOutputStream);

                    break; // fine
                case HttpURLConnection.HTTP_MOVED_PERM:
                    // The Location value must be an absolute URL; a missing or relative one makes
                    // new URL throw, and the catch below returns false.
                    String urlNew = connection.getHeaderField("Location");
                    url = new URL(urlNew);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        copyStream(connection.getInputStream(), aOutputStream);
                    else
                        bOk = false;
                    break;


                default:
                    bOk = false;
            }
            connection.disconnect();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            bOk = false;

        }

        return bOk;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the total, closing neither
     * stream. A 10000-byte body might arrive as 4096, 4096 and 1808 bytes and return 10000.
     */
    public long copyStream(InputStream anInputStream, OutputStream anOutputStream) throws IOException {
        long nTotalSize = 0;
        byte[] buf = new byte[4096];
        while (true) {
            int nRead = anInputStream.read(buf);
            if (-1 == nRead)
                return nTotalSize;
            anOutputStream.write(buf, 0, nRead);
            nTotalSize += nRead;
        }
    }

    // TODO ce n'est clean mais fonctionel
    public void ClearCache() {
        // Matches by suffix only: with extension json, a.json is deleted while a.png stays.
        final String[] strListFileName = m_context.fileList();

        for (int i = 0; i < strListFileName.length; i++) {
            if (strListFileName[i].endsWith("." + m_strExtensionFile) == true)
                m_context.deleteFile(strListFileName[i]);
        }
    }

}
