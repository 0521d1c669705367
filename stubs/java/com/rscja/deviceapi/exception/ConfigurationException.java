/*
 * Stand-in for the Chainway device API's com.rscja.deviceapi.exception.ConfigurationException (a
 * device SDK that no registry serves): what RFIDWithUHF.getInstance() declares when the device has no
 * UHF module. The stand-in never throws it.
 */
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
