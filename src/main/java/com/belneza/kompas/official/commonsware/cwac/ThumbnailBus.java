/*
 * Message bus for String-keyed thumbnail messages. The constructor installs a strategy that
 * matches a message to a filter only when the filter equals the message key; a null filter or null
 * message never matches.
 */
package com.belneza.kompas.official.commonsware.cwac;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<ThumbnailMessage, String, ThumbnailBus.MatchStrategy> {
	private static final String TAG = "ThumbnailBus";

	class MatchStrategy implements AbstractBus.Strategy<ThumbnailMessage, String> {
		public boolean isMatch(ThumbnailMessage message, String filter) {
			return filter != null && message != null && filter.equals(message.getKey());
		}
	}

	public ThumbnailBus() {
		setStrategy(new MatchStrategy());
	}

	public ThumbnailMessage createMessage(String key) {
		return new ThumbnailMessage(key);
	}
}
