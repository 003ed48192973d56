/*
 * Receives the raw response text of an asynchronous request, or its failure.
 */
package com.alvovo.app.communication;

public interface RestRequestListener {

    public void onComplete(String json);

    public void onError(Exception e);
}
