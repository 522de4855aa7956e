package com.alvelia.sdk.utils;

/**
 * Listener of the customer service: called when the service becomes ready, or when the number of
 * unread messages has arrived.
 */
public interface USListener {
	void qdServiceCallFunc();
}
