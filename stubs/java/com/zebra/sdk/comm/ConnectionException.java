/*
 * Stand-in for Zebra Link-OS SDK's com.zebra.sdk.comm.ConnectionException (a printer SDK that no
 * registry serves): a failure on a printer connection.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
