// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {

    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);
}
