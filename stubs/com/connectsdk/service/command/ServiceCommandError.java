// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {

    public ServiceCommandError() {
    }

    public ServiceCommandError(String message) {
        super(message);
    }
}
