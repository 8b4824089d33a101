package mobi.zennorex.secdns;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DNS-over-HTTPS link (RFC 8484): each DNS message is POSTed as application/dns-message and the reply
 * body goes to the reply callback. The host name is either a full https URL of the resolver or a host,
 * which is then asked at https://host:port/dns-query.
 */
public class DoHClientLink extends ClientLinkProvider.ClientLink {
	private static final int kReadTimeoutMillis = 20000;
	private static final MediaType kDnsMessage = MediaType.parse("application/dns-message");

	private final OkHttpClient _client;
	private final String _url;

	DoHClientLink(final String hostName, final int port, final ClientLinkProvider.ClientLinkCallback callback) {
		super(hostName, port, callback);

		if (hostName.startsWith("https://")) {
			this._url = hostName;
		} else {
			this._url = "https://" + hostName + ":" + port + "/dns-query";
		}
		this._client = new OkHttpClient.Builder()
				.connectTimeout(kReadTimeoutMillis, TimeUnit.MILLISECONDS)
				.readTimeout(kReadTimeoutMillis, TimeUnit.MILLISECONDS)
				.build();

		// HTTP needs no standing connection: the link is usable at once. The state change is
		// reported from another thread, as DoTClientLink does after its handshake.
		new Thread(new Runnable() {
			@Override
			public void run() {
				setState(ClientLinkProvider.kBMSSecDNSClientLinkStateConnected);
			}
		}).start();
	}

	@Override
	public int sendRequest(final byte[] data) {
		if (ClientLinkProvider.kBMSSecDNSClientLinkStateConnected != this._state || this._disposed) {
			return -1;
		}

		final Request request = new Request.Builder()
				.url(this._url)
				.header("Accept", "application/dns-message")
				.post(RequestBody.create(kDnsMessage, data))
				.build();

		this._client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				Logger.getLogger(DoHClientLink.class.getName()).log(Level.SEVERE, null, e);
			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException {
				try (ResponseBody body = response.body()) {
					if (!response.isSuccessful() || body == null) {
						Logger.getLogger(DoHClientLink.class.getName()).log(Level.SEVERE,
								"DoH request failed with HTTP " + response.code());
						return;
					}
					final byte[] reply = body.bytes();
					if (!_disposed) {
						_callback.replyCallback(DoHClientLink.this, reply, reply.length);
					}
				}
			}
		});

		return data.length;
	}

	@Override
	void dispose() {
		super.dispose();
		this._client.dispatcher().cancelAll();
		setState(ClientLinkProvider.kBMSSecDNSClientLinkStateDisconnected);
	}
}
