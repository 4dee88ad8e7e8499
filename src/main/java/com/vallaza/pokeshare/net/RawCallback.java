/*
 * Receives a raw downloaded body, or the exception that stopped it.
 */
package com.vallaza.pokeshare.net;

public abstract class RawCallback {

    public abstract void onDownload(byte[] data);
    public abstract void onException(Exception e);

}
