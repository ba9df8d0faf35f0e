package com.ue.jsyc;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

import stubs.oaserver.OAServer;

/**
 * The chat's XMPP server for runs and tests (not app code): Apache Vysper in this process on
 * 127.0.0.1, its domain the app's OpenfireClient.SERVICE_NAME (the host, 127.0.0.1), one account
 * "<id>@127.0.0.1" per user of the OA server's seed, with the password the app logs in with
 * (OAApplication.initOpenfire). No TLS; messages for a user who is offline are kept until the user
 * comes online.
 */
public class XmppServer {

	public static final String DOMAIN = "127.0.0.1";
	public static final String PASSWORD = "111111";

	private final XMPPServer server = new XMPPServer(DOMAIN);
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

	/** Starts the server on the given port (0 = any free port). */
	public static XmppServer start(int port) throws Exception {
		return new XmppServer(port);
	}

	private XmppServer(final int port) throws Exception {
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		registry.add(new MemoryOfflineStorageProvider());
		AccountManagement accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		try (InputStream in = OAServer.class.getResourceAsStream("oa-seed.json")) {
			for (JsonElement user : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonArray("users")) {
				accounts.addUser(EntityImpl.parse(user.getAsJsonObject().get("id").getAsString() + "@" + DOMAIN), PASSWORD);
			}
		}
		server.setStorageProviderRegistry(registry);
		// Vysper builds its TLS context at start; an empty key store will do, as no stream uses TLS.
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(null, PASSWORD.toCharArray());
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		keys.store(store, PASSWORD.toCharArray());
		server.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), PASSWORD);
		server.addEndpoint(new Endpoint() {
			private ServerRuntimeContext context;

			public void setServerRuntimeContext(ServerRuntimeContext context) {
				this.context = context;
			}

			/** Vysper's TCP endpoint, on the loopback address only. */
			public void start() throws java.io.IOException {
				acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
				XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
					/** Vysper offers login only once the stream is encrypted: these local streams count so from the start. */
					@Override
					public void sessionCreated(IoSession session) throws Exception {
						super.sessionCreated(session);
						((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
					}
				};
				handler.setServerRuntimeContext(context);
				acceptor.setHandler(handler);
				acceptor.setReuseAddress(true);
				acceptor.bind(new InetSocketAddress(DOMAIN, port));
			}

			public void stop() {
				acceptor.unbind();
				acceptor.dispose();
			}
		});
		server.start();
	}

	/** True while the user (the id before "@") is logged in. */
	public boolean online(String userId) {
		List<String> resources = server.getServerRuntimeContext().getResourceRegistry().getBoundResources(new EntityImpl(userId, DOMAIN, null), false);
		return resources != null && !resources.isEmpty();
	}

	public int getPort() {
		return acceptor.getLocalAddress().getPort();
	}

	public void stop() {
		server.stop();
	}
}
