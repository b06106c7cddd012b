// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {

    public ServiceCommandError() {
    }

    public ServiceCommandError(String message) {
        super(message);
    }
}
