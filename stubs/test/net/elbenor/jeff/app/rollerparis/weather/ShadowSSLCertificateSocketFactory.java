// Host-side stand-in, under Robolectric: SSLCertificateSocketFactory. The platform's factory casts
// the sockets of Robolectric's Conscrypt to its own class and throws, so getDefault hands out the
// JVM's default SSL socket factory instead, which trusts the weather stand-in (trust store in
// surefire's argLine).
package net.elbenor.jeff.app.rollerparis.weather;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.net.ssl.SSLSocketFactory;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
  @Implementation protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
    // Timeout and session cache are ignored, unlike the platform factory.
    return (SSLSocketFactory) SSLSocketFactory.getDefault();
  }
}
