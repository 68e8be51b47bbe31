/*
 * A checked exception carrying only a message; VideoAdLoader wraps a failed cache read's message
 * in one.
 */
package com.veltatra.client.net;

public class NetError extends Exception {

    public NetError(String message) {
        super(message);
    }
}
