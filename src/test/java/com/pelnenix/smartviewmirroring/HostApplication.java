package com.pelnenix.smartviewmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.pelnenix.smartviewmirroring.Services.PlayerService;

import org.robolectric.Robolectric;

/**
 * Host set-up: the app on a device with no Play Store, whose billing service can't be bound
 * (Robolectric would otherwise bind it to a null binder). Binding the app's PlayerService creates
 * it and connects its binder, as Android does.
 */
public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class),
                Robolectric.buildService(PlayerService.class).create().get().onBind(null));
        super.onCreate();
    }
}
