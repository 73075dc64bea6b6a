package com.google.android.gms.cast;

/**
 * Captures the service and notification settings so the call can be posted and run later.
 */
final class zzy implements Runnable {
  private CastRemoteDisplayLocalService zzepo;
  private CastRemoteDisplayLocalService.NotificationSettings zzepr;

  zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
    this.zzepo = service;
    this.zzepr = settings;
  }

  @Override
  public final void run() {
    CastRemoteDisplayLocalService.access$9900(zzepo, zzepr);
  }
}
