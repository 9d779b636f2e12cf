/*
 * Builds the Logout request from an id, or its reply from a response id and status; it has no body
 * accessors.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class Logout extends TTMessage {

	private static final long serialVersionUID = 1L;

	public Logout(short requestId) {
		super(MessageType.Logout, requestId);
	}

	public Logout(short responseId, ResponseStatus status) {
		super(MessageType.Logout, responseId, status);
	}

}
