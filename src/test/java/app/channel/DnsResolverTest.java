/*
 * Checks DnsResolver, built fresh over a new DnsBootstrap for the app context, against a local
 * DohStubServer that cms.doh.google is pointed at before each test. Tests seed or read the
 * cms_apk_dns_cache preferences directly. There an entry is keyed by the lower-cased host and
 * holds fetch time, expiry time and address joined by '|'. pointGoogleAtTheStub starts the stub
 * for each test, and restore closes it and writes both saved provider properties back.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.dns.bootstrap.DnsBootstrap;
import dohstub.DohStubServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DnsResolver, the shared client's Dns: literals, the DnsBootstrap cache, the DoH race, the system resolver. */
@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {
    static final long HOUR = 3_600_000L;
    /**
     * The property values in force before the test, written back in restore after each one.
     */
    final String surefireGoogle = System.getProperty("cms.doh.google");
    final String surefireCloudflare = System.getProperty("cms.doh.cloudflare");
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The resolver's persisted cache; mode 0 is MODE_PRIVATE.
     */
    final SharedPreferences prefs = context.getSharedPreferences("cms_apk_dns_cache", 0);
    DohStubServer stub;

    @Before
    public void pointGoogleAtTheStub() throws Exception {
        // The other providers keep surefire's closed port.
        stub = new DohStubServer(0).name("shop.example.test", "127.0.0.5");
        System.setProperty("cms.doh.google", stub.url());
    }

    @After
    public void restore() {
        stub.close();
        System.setProperty("cms.doh.google", surefireGoogle);
        System.setProperty("cms.doh.cloudflare", surefireCloudflare);
    }

    /**
     * A new DnsBootstrap each time means an empty in-memory cache, so only what sits in the
     * preferences carries over from one resolver to the next.
     */
    static DnsResolver resolver(Context context) {
        return new DnsResolver(new DnsBootstrap(context));
    }

    /**
     * getByName on an IP literal only parses it, so the expected lists are built without any
     * lookup; List.of keeps the order for comparing with lookup's result.
     */
    static List<InetAddress> ips(String... literals) throws Exception {
        InetAddress[] out = new InetAddress[literals.length];
        for (int i = 0; i < literals.length; i++) out[i] = InetAddress.getByName(literals[i]);
        return List.of(out);
    }

    @Test
    public void ipLiteralIsAnsweredWithoutAskingAProvider() throws Exception {
        assertEquals(ips("10.1.2.3"), resolver(context).lookup("10.1.2.3"));
        // Zero stub queries shows the literal never reached a DoH provider.
        assertEquals(0, stub.queries.get());
    }

    @Test
    public void providerAnswerIsCachedInMemoryAndPreferencesForADay() throws Exception {
        long before = System.currentTimeMillis();
        DnsResolver resolver = resolver(context);
        assertEquals(ips("127.0.0.5"), resolver.lookup("Shop.Example.TEST"));
        // split takes a regex, so the pipe is escaped; the three fields are fetch time, expiry and
        // address.
        String[] stored = prefs.getString("shop.example.test", "").split("\\|");
        assertTrue(Long.parseLong(stored[0]) >= before);
        assertEquals(24 * HOUR, Long.parseLong(stored[1]) - Long.parseLong(stored[0]));
        assertEquals("127.0.0.5", stored[2]);

        // A second lookup on the same resolver must not add a stub query, which shows the
        // in-memory hit.
        int asked = stub.queries.get();
        assertEquals(ips("127.0.0.5"), resolver.lookup("shop.example.test"));
        assertEquals(asked, stub.queries.get());
        stub.close();
        // A new process starts with an empty memory and reads the preferences.
        assertEquals(ips("127.0.0.5"), resolver(context).lookup("shop.example.test"));
    }

    @Test
    public void expiredEntryIsAskedAgainAndServedOnlyWhenEveryProviderFails() throws Exception {
        long now = System.currentTimeMillis();
        stub.name("moved.example.test", "127.0.0.8");
        prefs.edit().putString("moved.example.test", (now - 25 * HOUR) + "|" + (now - HOUR) + "|127.0.0.7")
                .putString("gone.example.test", (now - 25 * HOUR) + "|" + (now - HOUR) + "|127.0.0.7").commit();
        DnsResolver resolver = resolver(context);
        assertEquals(ips("127.0.0.8"), resolver.lookup("moved.example.test"));
        assertEquals(ips("127.0.0.7"), resolver.lookup("gone.example.test"));
    }

    @Test
    public void entryOlderThanSixHoursIsServedAndRefreshedInBackground() throws Exception {
        long now = System.currentTimeMillis();
        stub.name("old.example.test", "127.0.0.8").name("young.example.test", "127.0.0.8");
        prefs.edit().putString("old.example.test", (now - 7 * HOUR) + "|" + (now + 17 * HOUR) + "|127.0.0.7")
                .putString("young.example.test", (now - 5 * HOUR) + "|" + (now + 19 * HOUR) + "|127.0.0.7").commit();
        DnsResolver resolver = resolver(context);
        assertEquals(ips("127.0.0.7"), resolver.lookup("old.example.test"));
        assertEquals(ips("127.0.0.7"), resolver.lookup("young.example.test"));
        // Polls inFlight every 50 ms, at most 100 times (5 s), until the background refresh has
        // finished.
        for (int i = 0; i < 100 && !resolver.inFlight.isEmpty(); i++) Thread.sleep(50);
        assertTrue(prefs.getString("old.example.test", "").endsWith("|127.0.0.8"));
        assertTrue(prefs.getString("young.example.test", "").endsWith("|127.0.0.7"));
    }

    @Test
    public void providersAreRacedAndTheFirstAnswerWins() throws Exception {
        // The first provider accepts the connection and never answers (its read timeout is 1.5 s).
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("cms.doh.cloudflare", "http://127.0.0.1:" + silent.getLocalPort() + "/dns-query");
            DnsResolver resolver = resolver(context);
            stub.name("race.example.test", "127.0.0.6");
            resolver.lookup("shop.example.test"); // loads OkHttp's public-suffix list first
            long start = System.nanoTime();
            assertEquals(ips("127.0.0.6"), resolver.lookup("race.example.test"));
            // Under 1000 ms is below the silent provider's 1.5 s read timeout, so the stub's
            // answer was taken while the other request was still waiting.
            assertTrue((System.nanoTime() - start) / 1_000_000 < 1000);
        }
    }

    @Test
    public void systemResolverComesLastThenUnknownHost() throws Exception {
        // The stub has no entry for localhost, so the answer comes from the system resolver and
        // every address is loopback.
        List<InetAddress> local = resolver(context).lookup("localhost");
        assertFalse(local.isEmpty());
        for (InetAddress address : local) {
            assertTrue(address.isLoopbackAddress());
        }
        // A name the system resolver refuses by itself, so nothing leaves the machine.
        UnknownHostException e = assertThrows(UnknownHostException.class, () -> resolver(context).lookup("[zz]"));
        // The message is the doh_and_system_failed: prefix followed by the host that failed.
        assertEquals("doh_and_system_failed:[zz]", e.getMessage());
    }
}
