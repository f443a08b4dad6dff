/*
 * Shows the library's no-internet dialog, with fixed French texts, for an activity and reports
 * back only when a connection is found. verifyConnection builds and keeps the dialog, and the
 * caller's callback runs only on an active connection. destroy releases the dialog, so it must
 * follow verifyConnection.
 */
package net.elbenor.jeff.app.rollerparis.tools;

import android.app.Activity;

import org.imaginativeworld.oopsnointernet.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.NoInternetDialog;

public class CheckInternetConnection {
    public interface InternetConnectionStatus{
        void onInternetConnectionOk();
    }
    protected NoInternetDialog m_noInternetDialog;
    protected InternetConnectionStatus m_InternetConnectionStatusInterface;

    public void verifyConnection(Activity activity, final InternetConnectionStatus a_ConnectionStatusInterface) {

        NoInternetDialog.Builder builder=new NoInternetDialog.Builder(activity);
        builder.setConnectionCallback(new ConnectionCallback() { // Optional
            @Override
            public void hasActiveConnection(boolean hasActiveConnection) {
                // Only a true result reaches the caller. A false one is ignored here.
                if(hasActiveConnection){
                    a_ConnectionStatusInterface.onInternetConnectionOk();
                }
            }


        });

        // No Internet Connection dialog properties
        builder.setCancelable(false); // Optional
        builder.setNoInternetConnectionTitle("Pas d'internet"); // Optional
        builder.setNoInternetConnectionMessage("Verifiez votre connexion à internet"); // Optional
        builder.setShowInternetOnButtons(true); // Optional
        builder.setPleaseTurnOnText("S'il vous plaît activer là"); // Optional
        builder.setWifiOnButtonText("Le Wifi"); // Optional
        builder.setMobileDataOnButtonText("3G/4G"); // Optional
        builder.setOnAirplaneModeTitle("Pas d'internet"); // Optional
        builder.setOnAirplaneModeMessage("Vous êtes en mode avion."); // Optional
        builder.setPleaseTurnOffText("Coupez le s'il vous plâit."); // Optional
        builder.setAirplaneModeOffButtonText("Mode avion"); // Optional
        builder.setShowAirplaneModeOffButtons(true); // Optional

        // The built dialog is kept so destroy can release it later.
        m_noInternetDialog= builder.build();
    }

    public void destroy() {
        // The field is only set by verifyConnection, so calling this first, or twice, dereferences
        // null.
        m_noInternetDialog.destroy();
        m_noInternetDialog=null;
    }

}
