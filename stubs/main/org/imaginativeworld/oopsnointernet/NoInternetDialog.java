// Stand-in for Oops No Internet (no registry serves it): ConnectivityManager check, else a dialog until a network comes.
package org.imaginativeworld.oopsnointernet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Checks the active network once when build() runs. If a network is connected, it reports true at
 * once. If not, it shows an AlertDialog whose texts and settings buttons depend on the
 * airplane-mode setting, and it registers a network callback. When a network becomes available,
 * the callback unregisters itself, closes the dialog and reports true. destroy() unregisters the
 * callback and closes the dialog. The connection callback is only ever given true here.
 */
public class NoInternetDialog {

    public static class Builder {
        private final Activity m_activity;
        private ConnectionCallback m_callback;
        private boolean m_bCancelable = true;
        private String m_strTitle, m_strMessage, m_strPleaseTurnOn, m_strWifiOn, m_strMobileDataOn;
        private String m_strAirplaneTitle, m_strAirplaneMessage, m_strPleaseTurnOff, m_strAirplaneOff;
        private boolean m_bShowInternetOnButtons = true, m_bShowAirplaneModeOffButtons = true;

        public Builder(Activity activity) { m_activity = activity; }

        public Builder setConnectionCallback(ConnectionCallback callback) { m_callback = callback; return this; }
        public Builder setCancelable(boolean bCancelable) { m_bCancelable = bCancelable; return this; }
        public Builder setNoInternetConnectionTitle(String str) { m_strTitle = str; return this; }
        public Builder setNoInternetConnectionMessage(String str) { m_strMessage = str; return this; }
        public Builder setShowInternetOnButtons(boolean bShow) { m_bShowInternetOnButtons = bShow; return this; }
        public Builder setPleaseTurnOnText(String str) { m_strPleaseTurnOn = str; return this; }
        public Builder setWifiOnButtonText(String str) { m_strWifiOn = str; return this; }
        public Builder setMobileDataOnButtonText(String str) { m_strMobileDataOn = str; return this; }
        public Builder setOnAirplaneModeTitle(String str) { m_strAirplaneTitle = str; return this; }
        public Builder setOnAirplaneModeMessage(String str) { m_strAirplaneMessage = str; return this; }
        public Builder setPleaseTurnOffText(String str) { m_strPleaseTurnOff = str; return this; }
        public Builder setAirplaneModeOffButtonText(String str) { m_strAirplaneOff = str; return this; }
        public Builder setShowAirplaneModeOffButtons(boolean bShow) { m_bShowAirplaneModeOffButtons = bShow; return this; }

        public NoInternetDialog build() {
            NoInternetDialog dialog = new NoInternetDialog(this);
            dialog.start();
            return dialog;
        }
    }

    private final Builder m_builder;
    private final ConnectivityManager m_connectivityManager;
    private ConnectivityManager.NetworkCallback m_networkCallback;
    private AlertDialog m_dialog;

    private NoInternetDialog(Builder builder) {
        m_builder = builder;
        m_connectivityManager = (ConnectivityManager) builder.m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void start() {
        NetworkInfo info = m_connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            notifyConnected();
            return;
        }
        // Network callbacks run on a system thread: the answer is brought back to the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        m_networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mainHandler.post(NoInternetDialog.this::onNetworkAvailable);
            }
        };
        m_connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), m_networkCallback);
        showDialog();
    }

    private void showDialog() {
        Builder b = m_builder;
        boolean bAirplane = Settings.Global.getInt(b.m_activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        boolean bButtons = bAirplane ? b.m_bShowAirplaneModeOffButtons : b.m_bShowInternetOnButtons;
        String strMessage = bAirplane ? b.m_strAirplaneMessage : b.m_strMessage;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(b.m_activity)
                .setCancelable(b.m_bCancelable)
                .setTitle(bAirplane ? b.m_strAirplaneTitle : b.m_strTitle)
                .setMessage(bButtons ? strMessage + "\n" + (bAirplane ? b.m_strPleaseTurnOff : b.m_strPleaseTurnOn) : strMessage);
        if (bButtons) {
            dialogBuilder.setPositiveButton(bAirplane ? b.m_strAirplaneOff : b.m_strWifiOn, null);
            if (!bAirplane) {
                dialogBuilder.setNeutralButton(b.m_strMobileDataOn, null);
            }
        }
        m_dialog = dialogBuilder.show();
        // Wired after show() so that a click opens the settings and leaves the dialog up.
        openSettingsOnClick(DialogInterface.BUTTON_POSITIVE, bAirplane ? Settings.ACTION_AIRPLANE_MODE_SETTINGS : Settings.ACTION_WIFI_SETTINGS);
        openSettingsOnClick(DialogInterface.BUTTON_NEUTRAL, Settings.ACTION_DATA_ROAMING_SETTINGS);
    }

    private void openSettingsOnClick(int iButton, final String strAction) {
        m_dialog.getButton(iButton).setOnClickListener(v -> m_builder.m_activity.startActivity(new Intent(strAction)));
    }

    private void onNetworkAvailable() {
        // No callback any more: destroyed, or already called back.
        if (m_networkCallback == null) {
            return;
        }
        unregister();
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        notifyConnected();
    }

    private void notifyConnected() {
        if (m_builder.m_callback != null) {
            m_builder.m_callback.hasActiveConnection(true);
        }
    }

    private void unregister() {
        if (m_networkCallback != null) {
            m_connectivityManager.unregisterNetworkCallback(m_networkCallback);
            m_networkCallback = null;
        }
    }

    public void destroy() {
        unregister();
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }
}
