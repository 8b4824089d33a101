/*
 * DNS-over-TLS link. The constructor starts a thread that opens a TLS socket and verifies the host
 * name, then reports Connected. That thread reads two-byte length-prefixed DNS messages and hands
 * each to the reply callback until the link is disposed or an error occurs. On any exit it reports
 * Disconnected and closes the socket. sendRequest frames outgoing messages the same way on the
 * caller's thread, sharing _socket with the reader.
 */
package mobi.zennorex.secdns;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class DoTClientLink extends ClientLinkProvider.ClientLink {
	/**
	 * Largest incoming message accepted; a longer declared length ends the connection.
	 */
	private static final int kReadBufferLength = 16384;
	/**
	 * A read that waits longer than 20 seconds throws, which ends the loop and disconnects the
	 * link.
	 */
	private static final int kReadTimeoutMillis = 20000;

	private SSLSocket _socket = null;
	private Thread _thread = null;

	DoTClientLink(final String hostName, final int port, final ClientLinkProvider.ClientLinkCallback callback) {
		super(hostName, port, callback);

		this._thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					_socket = (SSLSocket) (SSLSocketFactory.getDefault()).createSocket(_hostName, _port);
					_socket.setUseClientMode(true);
					_socket.setSoTimeout(kReadTimeoutMillis);
					_socket.setTcpNoDelay(true);
					// getSession forces the handshake, so the host name check below sees the
					// server's certificate.
					final SSLSession session = _socket.getSession();
					if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(_hostName, session)) {
						throw new SSLPeerUnverifiedException("Certificate does not match host name " + _hostName);
					}

					setState(ClientLinkProvider.kBMSSecDNSClientLinkStateConnected);

					final byte[] readBuffer = new byte[kReadBufferLength];

					while (!_disposed) {
						if(!readDataOfLength(2, readBuffer)) {
							// connection closed unexpected
							throw new SocketTimeoutException();
						}

						// Big-endian length prefix, e.g. bytes 0x01 0x2C give 300.
						final int len = ((int)(readBuffer[0] & 0xff) << 8) + ((int)readBuffer[1] & 0xff);
						if(len > kReadBufferLength) {
							throw new ArrayIndexOutOfBoundsException("Incoming DNS message is larger than read buffer. len = " + len);
						}

						if(!readDataOfLength(len, readBuffer)) {
							// connection closed unexpected
							throw new SocketTimeoutException();
						}

						if (!_disposed) {
							_callback.replyCallback(DoTClientLink.this, readBuffer, len);
						}
					}
				} catch (final Throwable ex) {
					Logger.getLogger(DoTClientLink.class.getName()).log(Level.SEVERE, null, ex);
				} finally {
					// Runs on every exit path, including handshake failure, timeout and disposal.
					setState(ClientLinkProvider.kBMSSecDNSClientLinkStateDisconnected);
					if (_socket != null) {
						try {
							_socket.close();
						} catch (final Throwable ign) {}
						_socket = null;
					}
				}
			}
		});

		this._thread.start();
	}

	/**
	 * A single read may return fewer bytes, so this loops until full. It returns false on end of
	 * stream or when dispose interrupts it before the buffer is full.
	 */
	private boolean readDataOfLength(final int len, final byte[] buf) throws IOException {
		int totalRead = 0;
		while (!_disposed && totalRead < len){
			final int read = this._socket.getInputStream().read(buf, totalRead, len - totalRead);

			// connection closed
			if(read < 0) {
				return false;
			}

			totalRead += read;
		}

		return totalRead == len;
	}

	@Override
	public int sendRequest(final byte[] data) {
		// Requests are refused until the reader thread has reported Connected.
		if (ClientLinkProvider.kBMSSecDNSClientLinkStateConnected != this._state) {
			return -1;
		}
		SSLSocket socket = this._socket;
		if (socket == null) {
			return -1;
		}

		try {
			// Prefixes the message with its length, e.g. a 29-byte query starts with 0x00 0x1D.
			final byte[] tcpData = new byte[2 + data.length];
			tcpData[0] = (byte)(data.length >> 8);
			tcpData[1] = (byte)(data.length & 0xff);
			System.arraycopy(data, 0, tcpData, 2, data.length);

			//send data
			socket.getOutputStream().write(tcpData);
			socket.getOutputStream().flush();

			// The count excludes the two-byte prefix.
			return data.length;
		}
		catch (Throwable e) {
			return -1;
		}

	}
}
