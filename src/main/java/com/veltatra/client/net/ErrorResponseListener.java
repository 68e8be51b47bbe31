/*
 * Callback for a failed request, given the failure as a NetError.
 */
package com.veltatra.client.net;

public interface ErrorResponseListener {

    void onErrorResponse(NetError error);
}
