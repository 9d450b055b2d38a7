/*
 * Receives an asynchronous UrlRequest's outcome: the Response and extra data, or error details.
 */
package com.fenviro.bearguard.child.net;

public interface Callback {
    void onSuccess(UrlRequest urlRequest, Response response, Object extraData);
    void onFailure(UrlRequest urlRequest, ErrorArgs error);
}
