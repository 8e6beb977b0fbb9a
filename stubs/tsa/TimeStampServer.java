/*
 * Stand-in for a time-stamp authority (RFC 3161 over HTTP), which the program asks for time-stamp tokens
 * at the address in its settings (tsa.url). Listens on 127.0.0.1 at the path /tsa; signs each token with a
 * self-signed TSA certificate made at start. `main [port]` for manual runs (default 8318); tests call start(0).
 */
package tsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TimeStampServer implements HttpHandler
{
	private final HttpServer server;
	private final TimeStampResponseGenerator responses;
	/**
	 * Counts from 1 on every start, so token serials repeat across runs, whereas an RFC 3161
	 * authority keeps them unique.
	 */
	private long serial = 1;

	private TimeStampServer(int port) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
				new Date(now + 365 * 86400000L), name, keys.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// Every token has the fixed policy identifier 1.2.3.4.1, where a real authority uses its
		// own published policy.
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
		responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/tsa", this);
		server.start();
	}

	/** @param port port; 0 picks a free one */
	public static TimeStampServer start(int port) throws Exception
	{
		return new TimeStampServer(port);
	}

	/** @return the address to put in the settings (tsa.url) */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
	}

	public void stop()
	{
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			byte[] reply = responses.generate(new TimeStampRequest(in), BigInteger.valueOf(serial++), new Date()).getEncoded();
			exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply);
			}
		}
		catch (Exception e)
		{
			// A request that cannot be parsed or answered gets a bare 400 with no body; an RFC
			// 3161 authority would send a response with a rejection status.
			exchange.sendResponseHeaders(400, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		TimeStampServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8318);
		System.out.println(server.getUrl());
	}
}
