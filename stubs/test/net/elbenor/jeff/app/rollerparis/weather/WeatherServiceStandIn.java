package net.elbenor.jeff.app.rollerparis.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the weather service that GetWeatherDataAsyncTask asks (api.tutiempo.net) and for
 * its icon host (icons.tutiempo.net, the IconUrlBase/UrlSunIcon... strings): an HTTPS server on
 * 127.0.0.1:443 answering /json/ with the forecast it is given and any *.png with a placeholder
 * icon, 404 otherwise. stubs/hosts points those names here and stubs/weather.p12 is both its key
 * store and the tests' trust store (both set in surefire's argLine).
 */
public final class WeatherServiceStandIn {

    private static HttpsServer s_server;
    private static volatile byte[] s_forecast;
    private static byte[] s_png;

    private WeatherServiceStandIn() {}

    /** Serves the forecast in src/test/resources/weather/forecast.json. */
    public static void start() throws IOException {
        start(defaultForecast());
    }

    /** Starts the server, or only swaps the forecast when it already runs. */
    public static synchronized void start(String strForecastJson) throws IOException {
        // The app reads the answer with the JVM's default charset (UTF-8 on a phone, maybe
        // ASCII here): non-ASCII characters, only found inside JSON strings, go as JSON escapes.
        StringBuilder sb = new StringBuilder();
        for (char c : strForecastJson.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        s_forecast = sb.toString().getBytes(StandardCharsets.US_ASCII);
        if (s_server != null) {
            return;
        }
        s_png = placeholderPng();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", WeatherServiceStandIn::answer);
        server.start();
        s_server = server;
    }

    public static synchronized void stop() {
        if (s_server != null) {
            s_server.stop(0);
            s_server = null;
        }
    }

    public static String defaultForecast() throws IOException {
        try (InputStream is = WeatherServiceStandIn.class.getResourceAsStream("/weather/forecast.json")) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String strPath = exchange.getRequestURI().getPath();
        byte[] body = null;
        // The query is not read: every path starting with /json gets the one forecast, whatever it
        // asks.
        if (strPath.startsWith("/json")) {
            body = s_forecast;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (strPath.endsWith(".png")) {
            // Every .png path gets the same placeholder, whatever icon it names.
            body = s_png;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    // Same file and password as the tests' trust store. TLS comes from the first provider:
    // Conscrypt once Robolectric has put it first, else the JDK's own, whose EC groups are read
    // here by the first engine, as they cannot be read through Conscrypt later.
    private static SSLContext sslContext() throws IOException {
        String strStore = System.getProperty("javax.net.ssl.trustStore", "stubs/weather.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        try (InputStream is = new FileInputStream(strStore)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(is, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // A 32x32 sun-coloured square, enough for BitmapFactory to decode.
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, new Color(255, 190, 0).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
