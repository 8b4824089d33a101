package mobi.zennorex.secdns.dns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A DNS reply log line as the secure-DNS engine hands it to ClientLinkProvider.dnsReplyLog: a JSON
 * object such as
 * {"questions":[{"qname":"example.com"}],"blocked":false,"resolving_time":12}
 * where "blocked" tells that the resolver refused the name as malicious and "resolving_time" is the
 * time the answer took, in milliseconds. A line that is not such JSON gives no questions.
 */
public class DNSQueryLog {
	private final List<DNSMessageQuestion> questions = new ArrayList<>();
	private boolean blocked;
	private long resolvingTime;

	public DNSQueryLog(final String reply) {
		try {
			final JSONObject log = new JSONObject(reply);
			final JSONArray qs = log.optJSONArray("questions");
			if (qs != null) {
				for (int i = 0; i < qs.length(); i++) {
					final JSONObject q = qs.optJSONObject(i);
					if (q != null) {
						questions.add(new DNSMessageQuestion(q.optString("qname", null)));
					}
				}
			}
			blocked = log.optBoolean("blocked", false);
			resolvingTime = log.optLong("resolving_time", 0);
		} catch (JSONException e) {
			questions.clear();
		}
	}

	public List<DNSMessageQuestion> getQuestions() {
		return questions;
	}

	public boolean getBlocked() {
		return blocked;
	}

	public long getResolvingTime() {
		return resolvingTime;
	}
}
