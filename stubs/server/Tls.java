// Stand-in TLS for the local server (LocalServer): the https hosts the app names are answered through CONNECT on a
// certificate made at start with the JDK's keytool, and the run is made to trust it: javax.net.ssl.trustStore names a
// store of the JDK's trusted certificates plus ours (clients that build their own trust managers, as OkHttp does), and
// HttpsURLConnection's default socket factory trusts it too. Contexts come from the first TLS provider installed when
// used (Robolectric puts Conscrypt first, and the JDK's own TLS then fails), one per provider.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class Tls {

	/** Every https host the app names, and the plain ones in case a caller asks for them over https. */
	static final String[] HOSTS = { "backend.example", "mixtapes-media.s3.amazonaws.com", "public.radio.co",
			"stream.radio.co", "music-host.example", "www.livemixtapes.com", "allhiphop.com", "en.wikipedia.org" };

	// JVM-wide, so a second copy of this class (another test class loader) reuses the same certificate.
	private static final String DIR_PROPERTY = "localserver.tls.dir";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static KeyStore keys, trust;
	private static final Map<String, SSLContext> servers = new HashMap<>(), clients = new HashMap<>();

	private Tls() {
	}

	/** Makes the certificate (once a run) and sets up the run's trust in it. */
	static synchronized void init() throws IOException {
		if (keys != null) return;
		try {
			File dir = directory();
			File k = new File(dir, "server.p12"), t = new File(dir, "trust.p12");
			if (!k.isFile()) makeCertificate(k);
			KeyStore ks = load(k);
			if (!t.isFile()) writeTrustStore(t, (X509Certificate) ks.getCertificate("localserver"));
			trust = load(t);
			keys = ks;
			System.setProperty("javax.net.ssl.trustStore", t.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			HttpsURLConnection.setDefaultSSLSocketFactory(new ClientSockets());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Server-side sockets on the certificate, from the first TLS provider installed now. */
	static SSLSocketFactory serverSockets() throws IOException {
		return context(true).getSocketFactory();
	}

	private static synchronized SSLContext context(boolean server) throws IOException {
		init();
		try {
			Provider first = Security.getProviders("SSLContext.TLS")[0];
			Map<String, SSLContext> made = server ? servers : clients;
			SSLContext c = made.get(first.getName());
			if (c != null) return c;
			c = SSLContext.getInstance("TLS", first);
			if (server) {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, PASSWORD);
				c.init(kmf.getKeyManagers(), null, null);
			} else {
				c.init(null, new TrustManager[] { trustManager(trust) }, null);
			}
			made.put(first.getName(), c);
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** HttpsURLConnection's default: client sockets that trust the store, from the first TLS provider installed now. */
	private static final class ClientSockets extends SSLSocketFactory {

		private static SSLSocketFactory now() throws IOException {
			return context(false).getSocketFactory();
		}

		@Override public String[] getDefaultCipherSuites() {
			try {
				return now().getDefaultCipherSuites();
			} catch (IOException e) {
				return new String[0];
			}
		}

		@Override public String[] getSupportedCipherSuites() {
			try {
				return now().getSupportedCipherSuites();
			} catch (IOException e) {
				return new String[0];
			}
		}

		@Override public Socket createSocket() throws IOException {
			return now().createSocket();
		}

		@Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return now().createSocket(s, host, port, autoClose);
		}

		@Override public Socket createSocket(String host, int port) throws IOException {
			return now().createSocket(host, port);
		}

		@Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
			return now().createSocket(host, port, local, localPort);
		}

		@Override public Socket createSocket(InetAddress host, int port) throws IOException {
			return now().createSocket(host, port);
		}

		@Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
			return now().createSocket(host, port, local, localPort);
		}
	}

	private static File directory() throws IOException {
		String path = System.getProperty(DIR_PROPERTY);
		if (path != null && new File(path).isDirectory()) return new File(path);
		File dir = Files.createTempDirectory("localserver-tls").toFile();
		dir.deleteOnExit();
		System.setProperty(DIR_PROPERTY, dir.getAbsolutePath());
		return dir;
	}

	/** A self-signed certificate naming every host, by the running JDK's keytool. */
	private static void makeCertificate(File keys) throws IOException {
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : HOSTS) san.append(",dns:").append(h);
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		// an EC key: made in a fraction of an RSA key's time; the tool's JVM without its optimising compiler starts faster
		Process p = new ProcessBuilder(keytool, "-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "localserver",
				"-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=Local stand-in server",
				"-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(PASSWORD),
				"-keypass", new String(PASSWORD), "-noprompt")
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
		}
		try {
			if (p.waitFor() != 0 || !keys.isFile()) {
				throw new IOException("keytool failed: " + new String(out.toByteArray(), StandardCharsets.UTF_8));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		keys.deleteOnExit();
	}

	/** The JDK's trusted certificates plus ours, for javax.net.ssl.trustStore. */
	private static void writeTrustStore(File trust, X509Certificate ours) throws IOException, GeneralSecurityException {
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		int i = 0;
		for (X509Certificate c : trustManager(null).getAcceptedIssuers()) ts.setCertificateEntry("jdk-" + i++, c);
		ts.setCertificateEntry("localserver", ours);
		File tmp = new File(trust.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			ts.store(out, PASSWORD);
		}
		if (!tmp.renameTo(trust)) throw new IOException("cannot write " + trust);
		trust.deleteOnExit();
	}

	private static X509TrustManager trustManager(KeyStore ks) throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
		}
		throw new GeneralSecurityException("no X509TrustManager");
	}

	private static KeyStore load(File f) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, PASSWORD);
		}
		return ks;
	}
}
