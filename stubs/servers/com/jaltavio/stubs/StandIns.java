package com.jaltavio.stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starter of the stand-in servers (not part of the product): one local HTTPS server, reached as a
 * tunnel proxy, that answers for the payment gateway (GatewayStandIn) and the IP look-up
 * (IpLookupStandIn). The code's URLs stay; the JVM settings https.proxyHost/https.proxyPort and
 * javax.net.ssl.trustStore point it at this machine and make it trust the stand-in's certificate.
 */
public final class StandIns implements Closeable
{
    static final String GATEWAY_HOST = "api.paygate.example", IP_LOOKUP_HOST = "pro.ip-api.com";
    private static final String STORE_PASSWORD = "stand-in", KEY_ALIAS = "stand-in";

    public final GatewayStandIn gateway;
    public final IpLookupStandIn ipLookup;
    private final MockWebServer server = new MockWebServer();

    public StandIns(GatewayStandIn gateway, IpLookupStandIn ipLookup) throws Exception
    {
        this.gateway = gateway;
        this.ipLookup = ipLookup;
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                if("CONNECT".equals(request.getMethod())) return peek();
                String host = request.getHeader(":authority") != null ? request.getHeader(":authority") : request.getHeader("Host");
                if(host.startsWith(GATEWAY_HOST)) return gateway.answer(request);
                if(host.startsWith(IP_LOOKUP_HOST)) return ipLookup.answer(request);
                return new MockResponse().setResponseCode(404);
            }

            @Override
            public MockResponse peek()
            {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * The stand-ins with the merchants and the address table that stubs/data holds.
     */
    public static StandIns start() throws Exception
    {
        return new StandIns(new GatewayStandIn(load("merchants.properties")), new IpLookupStandIn(load("ip-locations.properties")));
    }

    static Properties load(String name) throws IOException
    {
        Properties properties = new Properties();
        try(InputStream in = new FileInputStream(new File("stubs/data", name)))
        {
            properties.load(in);
        }
        return properties;
    }

    /**
     * One certificate for both host names, kept in a PKCS12 trust store for the whole JVM: the
     * platform reads the trust store setting once, so later starts reuse the same key.
     */
    private static HeldCertificate certificate() throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore");
        if(path != null && path.endsWith(".stand-in.p12"))
        {
            try(InputStream in = new FileInputStream(path))
            {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
            X509Certificate certificate = (X509Certificate) store.getCertificate(KEY_ALIAS);
            PrivateKey key = (PrivateKey) store.getKey(KEY_ALIAS, STORE_PASSWORD.toCharArray());
            return new HeldCertificate(new KeyPair(certificate.getPublicKey(), key), certificate);
        }

        HeldCertificate held = new HeldCertificate.Builder()
                .addSubjectAlternativeName(GATEWAY_HOST)
                .addSubjectAlternativeName(IP_LOOKUP_HOST)
                .build();
        store.load(null, null);
        store.setKeyEntry(KEY_ALIAS, held.keyPair().getPrivate(), STORE_PASSWORD.toCharArray(), new Certificate[]{held.certificate()});
        store.setCertificateEntry("trusted", held.certificate());
        File file = File.createTempFile("jaltavio", ".stand-in.p12");
        file.deleteOnExit();
        try(OutputStream out = new FileOutputStream(file))
        {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return held;
    }

    @Override
    public void close() throws IOException
    {
        server.shutdown();
    }
}
