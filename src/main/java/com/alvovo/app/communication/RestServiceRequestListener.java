/*
 * Receives a parsed result of type T, or the exception that stopped it.
 */
package com.alvovo.app.communication;

public interface RestServiceRequestListener<T> {

    public void onComplete(T result);

    public void onError(Exception e);
}
