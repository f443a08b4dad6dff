/*
 * Shows the settings screen from the shared SettingsData item list and reacts to the library's
 * click events, which EventBus delivers only between onStart and onStop. Of the handlers, only the
 * basic-item one acts: it matches the clicked item's key against string resources and opens the
 * about screen, the store page or a share chooser. Each of those three actions first logs a click
 * through sendEventClickButton.
 */
package net.elbenor.jeff.app.rollerparis.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hotmail.or_dvir.easysettings.events.BasicSettingsClickEvent;
import com.hotmail.or_dvir.easysettings.events.CheckBoxSettingsClickEvent;
import com.hotmail.or_dvir.easysettings.events.SeekBarSettingsProgressChangedEvent;
import com.hotmail.or_dvir.easysettings.events.SeekBarSettingsValueChangedEvent;
import com.hotmail.or_dvir.easysettings.events.SwitchSettingsClickEvent;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;

import net.elbenor.jeff.app.rollerparis.AboutActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by sendEventClickButton. Events reach this activity only after
     * onStart registers it, so the field is already set when a handler runs.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    //---------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Fills settingsContainer with the items of the singleton list. If this is the first
        // getIntance call in the process, this activity becomes the context SettingsData keeps.
        EasySettings.inflateSettingsLayout
                (
                        this,
                        findViewById(R.id.settingsContainer),
                        SettingsData.getIntance(this).m_mySettingsList
                );
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    //---------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pairs the two calls across the visible
        // lifetime. Without the unregister, EventBus would keep a reference to a stopped activity.
        EventBus.getDefault().register(this);
    }

    //---------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Analytics events are only sent from non-debuggable builds
    public void sendEventClickButton(String eventName){
        final int appFlags = getApplicationInfo().flags;
        if (!((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ) {
            Bundle bundle = new Bundle();
            // Every click goes under one event name, and the button is told apart by this "name"
            // parameter, for example "Setting - About".
            bundle.putString("name",eventName);
            mFirebaseAnalytics.logEvent("Click_botton", bundle);
        }
    }

    //---------------------------------------------------------------------------
    @Subscribe
    public void onCheckBoxSettingsClicked(CheckBoxSettingsClickEvent event) {
    }

    //---------------------------------------------------------------------------
    @Subscribe
    public void onSeekBarSettingsProgressChanged(SeekBarSettingsProgressChangedEvent event) {
    }

    //---------------------------------------------------------------------------
    @Subscribe
    public void onSeekBarSettingsValueChanged(SeekBarSettingsValueChangedEvent event) {
    }

    //---------------------------------------------------------------------------
    @Subscribe
    public void onSwitchSettingsClicked(SwitchSettingsClickEvent event) {
    }

    //---------------------------------------------------------------------------
    @Subscribe
    public void onBasicSettingsClicked(BasicSettingsClickEvent event) {
        // Keys are compared, ignoring case, with the same string resources SettingsData used to
        // build the items. A key that matches none of the three branches does nothing.
        if(event.getClickedSettingsObj().getKey().equalsIgnoreCase(getString(R.string.aboutKey))) {
            sendEventClickButton("Setting - About");

            Intent callAboutActivity = new Intent(SettingsActivity.this, AboutActivity.class);
            startActivity(callAboutActivity);
        }
        else if(event.getClickedSettingsObj().getKey().equalsIgnoreCase(getString(R.string.toGooglePlayKey))){
            sendEventClickButton("Setting - Rate to google play");
            // The store address ends with getPackageName, so it always points at the installed
            // app's own id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        else if(event.getClickedSettingsObj().getKey().equalsIgnoreCase(getString(R.string.shareAppKey))){
            sendEventClickButton("Setting - Share application");

            String message = Tools.STR_URL_LONG_GOOGLE_PLAY + SettingsActivity.this.getPackageName();
            String full_message = "";
            full_message += getString(R.string.MsgShareApp);
            full_message += "\n" + message;
            Intent action = new Intent();
            action.setAction(Intent.ACTION_SEND);
            action.putExtra(Intent.EXTRA_TEXT, full_message);
            action.setType("text/plain");
            // A null title still shows the system chooser, so the user picks the target app on
            // each share.
            startActivity(Intent.createChooser(action,null));
        }
    }
}
