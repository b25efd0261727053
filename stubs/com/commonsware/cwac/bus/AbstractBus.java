// Working replacement for the cwac bus: receivers register with a filter, and send() hands a
// message to each receiver whose filter the strategy matches.
package com.commonsware.cwac.bus;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBus<M, F, S extends AbstractBus.Strategy<M, F>> {

	/**
	 * Decides whether a message goes to a receiver registered with a given filter.
	 */
	public interface Strategy<M, F> {
		boolean isMatch(M message, F filter);
	}

	/**
	 * Gets the messages that match its filter, on the thread that called send().
	 */
	public interface Receiver<M> {
		void onReceive(M message);
	}

	private final CopyOnWriteArrayList<Registration<M, F>> registrations = new CopyOnWriteArrayList<Registration<M, F>>();
	private S strategy = null;

	protected void setStrategy(S strategy) {
		this.strategy = strategy;
	}

	public void register(Receiver<M> receiver, F filter) {
		registrations.add(new Registration<M, F>(receiver, filter));
	}

	/**
	 * Removes every registration of the receiver, whatever its filter.
	 */
	public void unregister(Receiver<M> receiver) {
		Iterator<Registration<M, F>> iterator = registrations.iterator();
		while (iterator.hasNext()) {
			Registration<M, F> registration = iterator.next();
			if (registration.receiver == receiver) {
				registrations.remove(registration);
			}
		}
	}

	public void send(M message) {
		for (Registration<M, F> registration : registrations) {
			if (strategy != null && strategy.isMatch(message, registration.filter)) {
				registration.receiver.onReceive(message);
			}
		}
	}

	private static class Registration<M, F> {
		final Receiver<M> receiver;
		final F filter;

		Registration(Receiver<M> receiver, F filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}
}
