/*
 * Declares two no-argument callbacks, one for a play action and one for a stop action.
 */
package com.pelnenix.smartviewmirroring.listener;

public interface ActionPlaying {
    void playClicked();

    void stopClicked();
}
