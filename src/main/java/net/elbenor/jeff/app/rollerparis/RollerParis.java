/*
 * Application entry that turns on ACRA crash reporting, set by the annotations to post key-value
 * reports over HTTP, but only when the install is not debuggable.
 */
package net.elbenor.jeff.app.rollerparis;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = BuildConfig.class, reportFormat = StringFormat.KEY_VALUE_LIST)
@AcraHttpSender(uri = "https://crashreports.example/reportCrash/RollerParis/report.php",
        httpMethod = HttpSender.Method.POST
)

public class RollerParis extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super so getApplicationInfo has a base context; in debug builds ACRA is never
        // initialised.
        if( (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))){
            // Do not use ACRA during development
        }
        else{
            ACRA.init(this);
        }
    }
}
