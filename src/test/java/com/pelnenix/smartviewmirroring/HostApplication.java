package com.pelnenix.smartviewmirroring;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host set-up: the app on a device with no Play Store, whose billing service can't be bound
 * (Robolectric would otherwise bind it to a null binder).
 */
public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        super.onCreate();
    }
}
