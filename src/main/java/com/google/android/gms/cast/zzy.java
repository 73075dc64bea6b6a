/*
 * A Runnable that, when run, passes its stored service and notification settings to
 * CastRemoteDisplayLocalService.access$9900.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
  private CastRemoteDisplayLocalService service;
  private CastRemoteDisplayLocalService.NotificationSettings settings;

  zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
    this.service = service;
    this.settings = settings;
  }

  @Override
  public final void run() {
    CastRemoteDisplayLocalService.access$9900(service, settings);
  }
}
