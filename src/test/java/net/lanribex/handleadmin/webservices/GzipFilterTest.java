/*
 * Starts the webapp in src/main/webapp on an embedded Jetty server bound to a loopback port,
 * requests the root with gzip accepted, and checks for the directory-listing title. One test
 * expects a gzip-encoded body. The other hides org.eclipse.jetty.servlets. classes from the webapp
 * and expects an unencoded body. Each test starts the server once through get, and stop runs after
 * it.
 */
package net.lanribex.handleadmin.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

public class GzipFilterTest {

    /**
     * Port 0 lets the system pick a free port; getURI reports the bound one after start.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    private final WebAppContext context = new WebAppContext("src/main/webapp", "/");

    private HttpURLConnection get() throws Exception {
        // Setup must precede server.start, which runs below.
        context.setExtraClasspath("target/classes");
        server.setHandler(context);
        server.start();
        HttpURLConnection connection = (HttpURLConnection) server.getURI().toURL().openConnection();
        connection.setRequestProperty("Accept-Encoding", "gzip");
        return connection;
    }

    private static void assertListing(InputStream in) {
        // With the \A delimiter, next returns the whole stream as one token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>Directory: /</title>"));
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void compressesThroughJetty() throws Exception {
        HttpURLConnection connection = get();
        assertEquals("gzip", connection.getContentEncoding());
        assertListing(new GZIPInputStream(connection.getInputStream()));
    }

    @Test
    public void passesThroughWithoutJetty() throws Exception {
        // Must run before get, which starts the server.
        context.setServerClasses(new String[] {"org.eclipse.jetty.servlets."});
        HttpURLConnection connection = get();
        assertEquals(null, connection.getContentEncoding());
        assertListing(connection.getInputStream());
    }
}
