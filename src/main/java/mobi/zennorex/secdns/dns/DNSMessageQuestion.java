package mobi.zennorex.secdns.dns;

/**
 * One entry of a DNS message's question section.
 */
public class DNSMessageQuestion {
	private final String qName;

	public DNSMessageQuestion(final String qName) {
		this.qName = qName;
	}

	public String getQName() {
		return qName;
	}
}
