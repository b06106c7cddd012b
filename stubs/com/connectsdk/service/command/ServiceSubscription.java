// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.service.command;

/** A listener's subscription to a service's events; unsubscribe ends it. */
public interface ServiceSubscription<T> {
    void unsubscribe();
}
