/*
 * Connects native DNS code to Java transport links and to app-level reporting. Native code calls
 * linkCreate with a type and callback pointers, then linkSetJNIGlobalRef so later callbacks carry
 * that handle. Each link reports state changes and replies back through the native invoke methods,
 * and the provider keeps it in a set until linkDispose. Reply strings passed to dnsReplyLog become
 * broadcasts to the app's own package. Certificate chains passed to connectionSNICertificate are
 * checked on a single worker thread against the platform's default trust anchors, which are loaded
 * once on first use.
 */
package mobi.zennorex.secdns;

import android.content.Context;
import android.content.Intent;
import android.net.http.X509TrustManagerExtensions;
import android.text.TextUtils;

import com.belbefen.poseidon.traffic.endpoint.policy.VPNPolicy;
import com.calveria.log.KLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mobi.zennorex.secdns.dns.DNSMessageQuestion;
import mobi.zennorex.secdns.dns.DNSQueryLog;

public final class ClientLinkProvider {
	private static final String TAG = ClientLinkProvider.class.getSimpleName();

	/**
	 * Link states passed to the native state callback; a new link starts at Connecting.
	 */
	static final int kBMSSecDNSClientLinkStateDisconnected = 0;
	static final int kBMSSecDNSClientLinkStateConnecting   = 1;
	static final int kBMSSecDNSClientLinkStateConnected    = 2;
	static final int kBMSSecDNSClientLinkStateBusy         = 3;
	
	/**
	 * Type codes accepted by linkCreate; any other value makes it return null.
	 */
	static final int kBMSSecDNSClientLinkTypeDoT = 1;
	static final int kBMSSecDNSClientLinkTypeDoH = 2;

	/**
	 * Built when the class loads, and its constructor also creates the static executor, so
	 * executorService is set once this class is initialized.
	 */
	public static final ClientLinkProvider sharedInstance = new ClientLinkProvider();

	/**
	 * Keeps each created link referenced from creation until linkDispose removes it.
	 */
	private final HashSet<ClientLink> links;
	private static ExecutorService executorService;

	private static VPNPolicy mPolicy;

	private ClientLinkProvider() {
		links = new HashSet<ClientLink>();
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Read by connectionSNICertificate; while it is null, no certificate check is scheduled.
	 */
	public void setVPNPolicy(VPNPolicy policy) {
		mPolicy = policy;
	}

	/**
	 * Returns null for an unknown type or when the link constructor throws; the error is logged,
	 * not rethrown. A zero callback pointer turns that callback into a no-op.
	 */
	public static Object linkCreate(final int type, final String hostName, final int port, final long callbackContextPtr, final long stateCallbackPtr, final long replyCallbackPtr) {
		ClientLinkCallback callback = new ClientLinkCallback(callbackContextPtr, stateCallbackPtr, replyCallbackPtr);
		ClientLink link = null;

		switch (type) {
			case kBMSSecDNSClientLinkTypeDoT: {
				try {
					link = new DoTClientLink(hostName, port, callback);
				} catch (final Throwable ex) {
					Logger.getLogger(ClientLinkProvider.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			}
			case kBMSSecDNSClientLinkTypeDoH: {
				try {
					link = new DoHClientLink(hostName, port, callback);
				} catch (final Throwable ex) {
					Logger.getLogger(ClientLinkProvider.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			}
		}

		if (link != null) {
			sharedInstance.links.add(link);
		}

		return link;
	}
	
	/**
	 * Stores the handle that every later callback passes as linkRef; callbacks fired before this
	 * call carry 0.
	 */
	public static void linkSetJNIGlobalRef(final Object l, final long ref) {
		final ClientLink link = (ClientLink)l;
		link.jniGlobalRef = ref;
	}
	
	/**
	 * dispose runs first so the link stops delivering callbacks, and only then is it dropped from
	 * the set.
	 */
	public static void linkDispose(final Object l) {
		final ClientLink link = (ClientLink)l;
		link.dispose();
		
		sharedInstance.links.remove(link);
	}

    public static int linkGetState(Object l) {
		final ClientLink link = (ClientLink)l;
        return link.getState();
    }
	
	/**
	 * Returns what the concrete link returns: the payload length on success, or -1.
	 */
	public static int linkSendRequest(final Object l, final byte[] data) {
		final ClientLink link = (ClientLink)l;
		return link.sendRequest(data);
	}

	/**
	 * A null context suppresses only the blocked-domain broadcast in dnsReplyLog.
	 */
	public static void SetContext(Context context) {
		mContext = context;
	}
	private static Context mContext = null;

	//处理收到的DNS reply数据
	public static void dnsReplyLog(String reply) {
		if (TextUtils.isEmpty(reply)) {
			return;
		}
		DNSQueryLog log = new DNSQueryLog(reply);
		if (log.getQuestions().isEmpty()){
			return;
		}
		DNSMessageQuestion question = log.getQuestions().get(0);
		if (question == null) {
			return;
		}
		String domain = question.getQName();
		if (TextUtils.isEmpty(domain)) {
			return;
		}
		//过滤不含"."的无效域名
		if (!domain.contains(".")){
			return;
		}
		//输出DNS Reply数据到日志
		KLog.d(reply);
		// For a blocked reply, the queried domain is sent under the "ip" extra, limited to this
		// app's package.
		if (log.getBlocked() && null != mContext) {
			//发送恶意地址广播
			Intent i = new Intent("com.belbefen.poseidon.malicious_network");
			i.setPackage(mContext.getPackageName());
			i.putExtra("ip", domain);
			mContext.sendBroadcast(i);
		}
		SendDNSPerformanceBroadcast(log);
	}
	
	/**
	 * The caller has already checked that the question list is non-empty, so get(0) is safe to
	 * call here.
	 */
	private static void SendDNSPerformanceBroadcast(final DNSQueryLog log){
		Intent intent = new Intent("dns_performance");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("resolve_time", log.getResolvingTime());
		intent.putExtra("domain", log.getQuestions().get(0).getQName());
		mContext.sendBroadcast(intent);
	}

	public static void logEntry(final String logline) {
		KLog.d(logline);
	}

	/**
	 * The synchronized keyword only covers the checks and the scheduling. Validation runs later on
	 * the single-thread executor, so checks run one at a time in the order they were submitted.
	 */
	public static synchronized void connectionSNICertificate(final String sni, final byte[][] certs) {

		if (TextUtils.isEmpty(sni) || certs == null || certs.length <= 0 || mPolicy == null) {
			return;
		}

		if (!mPolicy.isInlineCertificateCheck()){
			return;
		}

		if (executorService == null) {
			return;
		}

		executorService.execute(() -> {
			KLog.d("checking "+sni+" with certificate length "+String.valueOf(certs.length));

			// Both arrays follow the order of certs. validateCertificateChain treats each entry as
			// signed by the next one.
			X509Certificate[] x509Certificates = new X509Certificate[certs.length];
			String[] nativePrintStrArray = new String[certs.length];
			try {
				int position = 0;
				for (byte[] cert : certs) {
					InputStream is = new ByteArrayInputStream(cert);
					X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
					nativePrintStrArray[position] = x509Certificate.getSubjectDN().getName();
					x509Certificates[position++] = x509Certificate;
				}
			} catch (CertificateException e) {
				KLog.e(e);
			}

			// Loads the trust anchors before validateCertificateChain reads mTrustedIssuers.
			try {
				initKeystore();
			} catch (KeyStoreException | NoSuchAlgorithmException e) {
				KLog.e();
			}
			long start = System.currentTimeMillis();
			boolean isValidated = validateCertificateChain(x509Certificates);
			long end = System.currentTimeMillis();
			KLog.d(String.format(Locale.US, "Chain validation took %d milli-seconds", (end - start)));

			// On failure, the domain and the subject names of the chain are broadcast to this
			// app's package.
			if (!isValidated) {
				StringBuilder sb =  new StringBuilder();
				for (String certString: nativePrintStrArray) {
					sb.append("\n");
					sb.append(certString);
					sb.append("\n");
				}
				KLog.e(TAG, "Can't verify certificate chain for sni %s with cert %s", sni, sb.toString());
				//发送mitm广播
				Intent intent = new Intent("com.belbefen.poseidon.inline_network_mitm");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("domain", sni);
				intent.putExtra("certificate", nativePrintStrArray);
				mContext.sendBroadcast(intent);
			}
		});
	}

	private static X509TrustManager mTrustManager;
	private static X509Certificate[] mTrustedIssuers;

	//根据trustanchor校验证书链
	private static boolean validateCertificateChain(final X509Certificate[] x509Certificates)  {
		for (int i = 0; i < x509Certificates.length - 1; i++) {
			try {
				x509Certificates[i].verify(x509Certificates[i + 1].getPublicKey());
			} catch (Exception ex) {
				return false;
			}
		}
		X509Certificate rootCert = x509Certificates[x509Certificates.length - 1];
		for (X509Certificate trustedCA : mTrustedIssuers) {
			try {
				rootCert.verify(trustedCA.getPublicKey());
				return true;
			} catch (Exception ex) {
				//Don't need to log
			}
		}
		return false;
	}

	//Android官方校验证书链方法
	private static boolean validateCertificateChainIfRootIsIncuded(final X509Certificate[] x509Certificates, final String[] nativePrintStringArray, final String sni){
		try {
			initKeystore();
			if (mTrustManager != null) {
				X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(mTrustManager);
				trustManagerExt.checkServerTrusted(x509Certificates, "RSA", sni);
			}
			return true;
		} catch (java.security.KeyStoreException ex) {
			KLog.e();
		} catch (NoSuchAlgorithmException ex){
			KLog.e(ex);
		} catch (CertificateException e) {
			StringBuilder sb =  new StringBuilder();
			for (String certString: nativePrintStringArray) {
				sb.append("\n");
				sb.append(certString);
				sb.append("\n");
			}
			KLog.e(TAG,"Can't verify certificate chain for sni %s with cert %s",sni, sb.toString(), e);
			return false;
		}

		return true;
	}

	/**
	 * Built once: a null KeyStore makes the factory use the system trust store. The first trust
	 * manager and its accepted issuers are cached, and later calls reuse them.
	 */
	private static void initKeystore() throws KeyStoreException, NoSuchAlgorithmException {
		if (mTrustManager == null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);
			mTrustManager = (X509TrustManager)(tmf.getTrustManagers())[0];
			mTrustedIssuers = mTrustManager.getAcceptedIssuers();
		}
	}

	static native void invokeReplyCallback(long callbackPtr, long linkRef, long contextPtr, byte[] responseMessage, int len);
	static native void invokeStateCallback(long callbackPtr, long linkRef, long contextPtr, int newState, int prevState);

	/**
	 * Holds the native context and function pointers for one link. A zero pointer means that
	 * callback is skipped.
	 */
	static class ClientLinkCallback {
		private long _callbackContextPtr = 0;
		private long _stateCallbackPtr = 0;
		private long _replyCallbackPtr = 0;

		ClientLinkCallback(final long callbackContextPtr, final long stateCallbackPtr, final long replyCallbackPtr) {
			_callbackContextPtr = callbackContextPtr;
			_stateCallbackPtr = stateCallbackPtr;
			_replyCallbackPtr = replyCallbackPtr;
		}

		void stateCallback(final ClientLink link, final int newState, final int prevState) {
			if (0 == _stateCallbackPtr) {
				return;
			}
			
			invokeStateCallback(_stateCallbackPtr, link.jniGlobalRef, _callbackContextPtr, newState, prevState);
		}

		void replyCallback(final ClientLink link, final byte[] data, final int len) {
			if (0 == _replyCallbackPtr) {
				return;
			}
			
			invokeReplyCallback(_replyCallbackPtr, link.jniGlobalRef, _callbackContextPtr, data, len);
		}
	}

	/**
	 * Subclasses report progress through setState and poll _disposed to stop their work.
	 */
	static abstract class ClientLink {
        protected String _hostName = null;
        protected int _port = 0;

        protected ClientLinkCallback _callback;
        protected int _state = kBMSSecDNSClientLinkStateConnecting;
        protected boolean _disposed = false;
        
        long jniGlobalRef = 0;

		ClientLink(final String hostName, final int port, final ClientLinkCallback callback) {
			this._hostName = hostName;
			this._port = port;
			this._callback = callback;
		}
		
		/**
		 * Unchanged states are ignored. After dispose the state is still updated, but native code
		 * is no longer told.
		 */
		protected void setState(final int state) {
			final int prevState = this._state;
			if (state == prevState) {
				return;
			}
			this._state = state;
			
			if (!this._disposed) {
				this._callback.stateCallback(this, this._state, prevState);
			}
		}

        int getState() {
			return this._state;
		}
        
		/**
		 * Only sets the flag; subclasses stop their work when they next check it.
		 */
		void dispose() {
			this._disposed = true;
		}

		abstract int sendRequest(byte[] data);
	}
}
