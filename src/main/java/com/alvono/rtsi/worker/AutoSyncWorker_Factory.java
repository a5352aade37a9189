/*
 * Builds AutoSyncWorker by pairing the per-run Context and WorkerParameters with dependencies
 * taken from injected providers; create wraps the two providers, get resolves them and hands
 * everything to newInstance.
 */
package com.alvono.rtsi.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alvono.rtsi.domain.repository.SettingsRepository;
import com.alvono.rtsi.domain.usecase.SyncAttendanceUseCase;

import javax.inject.Provider;

public final class AutoSyncWorker_Factory {
  /**
   * Providers are kept instead of instances, so each get call asks them again; whether that yields
   * fresh objects depends on their binding scope.
   */
  private final Provider<SyncAttendanceUseCase> syncAttendanceProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public AutoSyncWorker_Factory(Provider<SyncAttendanceUseCase> syncAttendanceProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.syncAttendanceProvider = syncAttendanceProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public AutoSyncWorker get(Context appContext, WorkerParameters params) {
    // The context and params come from the caller at run time, not from the object graph.
    return newInstance(appContext, params, syncAttendanceProvider.get(), settingsRepositoryProvider.get());
  }

  public static AutoSyncWorker_Factory create(
      Provider<SyncAttendanceUseCase> syncAttendanceProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new AutoSyncWorker_Factory(syncAttendanceProvider, settingsRepositoryProvider);
  }

  /**
   * Static, so a worker can be built from explicit dependencies without any providers.
   */
  public static AutoSyncWorker newInstance(Context appContext, WorkerParameters params,
      SyncAttendanceUseCase syncAttendance, SettingsRepository settingsRepository) {
    return new AutoSyncWorker(appContext, params, syncAttendance, settingsRepository);
  }
}
