package com.selrelio.service;

/**
 * State of the chat connection, reported by XXService on the main thread: 0 connected,
 * 1 connecting, -1 not connected (reason says why).
 */
public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}
