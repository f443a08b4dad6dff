/*
 * Static helpers used across the app. Three error dialogs differ only in what OK does: nothing,
 * navigate, or quit. A vector drawable is turned into a tinted map marker image. Small private
 * text files are read, written and created. The constants hold store addresses. The file helpers
 * swallow I/O errors, so callers see an empty result rather than an exception.
 */
package net.elbenor.jeff.app.rollerparis.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.elbenor.jeff.app.rollerparis.R;

public class Tools {

    /**
     * The OK listener is empty, so the button only closes the dialog.
     */
    public static void ShowAlertDialog(final Context context, final String message){
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    //---------------------------------------------------------------------------
    public static void ShowAlertDialogWithAction(final Context context, final Activity a_Activity, final String message, final int a_idResource) {
        // The dialog is built on context, but its title comes from a_Activity. On OK, a_idResource
        // is navigated to from nav_host_fragment, so it must be a destination or action in that
        // graph.
        new AlertDialog.Builder(context)
                .setTitle(a_Activity.getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enter the destination fragment from your main fragment
                        Navigation.findNavController(a_Activity, R.id.nav_host_fragment).navigate(a_idResource);
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    //---------------------------------------------------------------------------
    public static void ShowAlertDialogAndExitApp(Context context, final Activity a_Activity, final String message) {
        new AlertDialog.Builder(context)
                .setTitle(a_Activity.getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity and those below it in the task, then
                        // System.exit ends the process.
                        a_Activity.finishAffinity();
                        System.exit(0);
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    //---------------------------------------------------------------------------
    public static BitmapDescriptor vectorToBitmap(Context context,  int drawableId, int color) {

        // A drawableId that does not resolve to a drawable leaves this null, and the next line
        // then throws.
        Drawable vectorDrawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        // The bitmap uses the drawable's intrinsic size. A drawable without one reports -1, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // The tint is set before draw so the drawn pixels take the given color.
        DrawableCompat.setTint( vectorDrawable, color);
        vectorDrawable.draw(canvas);


        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    //---------------------------------------------------------------------------
    // Reads a private file; creates it empty if it does not exist yet
    static public String readTexteFile(Context context, String fileName){
        // Stays "" when the file is missing or reading fails. Each line is re-appended with "\n",
        // so a file holding "a\nb" returns "a\nb\n".
        String re="";
        try {
            FileInputStream fis  = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            bufferedReader.close();
            re= sb.toString();
        } catch (FileNotFoundException e1) {
            // Leaves an empty file so the next read finds it. This call still returns "".
            createFile(context, fileName);
        } catch (IOException e1) {

        }


        return re;
    }

    //---------------------------------------------------------------------------
    static public void writeTexteFile(Context context, String fileName, String texte){
        try {
            // MODE_PRIVATE replaces any earlier content. An IOException is swallowed, so the
            // caller cannot tell the write failed.
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));

            out.write(texte);
            out.close();
        } catch (IOException e1) {
        }
        return ;
    }

    //---------------------------------------------------------------------------
    static public void createFile(Context context, String fileName)
    {
        // An empty string writes zero bytes, leaving a file of length 0.
        String string = new String();

        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    static public final String STR_URL_SHORT_GOOGLE_PLAY="https://short.example/app";
    /**
     * Callers append a package name to form the store page address.
     */
    static public final String STR_URL_LONG_GOOGLE_PLAY="https://play.google.com/store/apps/details?id=";
}
