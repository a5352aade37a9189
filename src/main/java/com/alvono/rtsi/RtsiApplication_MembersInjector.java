/*
 * Fills RtsiApplication's injected fields from two providers: injectMembers first sets the worker
 * factory, resolved at once, then the settings repository wrapped as a Lazy. The static inject
 * methods assign the fields directly, so those fields must stay non-private and visible within
 * this package.
 */
package com.alvono.rtsi;

import androidx.hilt.work.HiltWorkerFactory;

import com.alvono.rtsi.domain.repository.SettingsRepository;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class RtsiApplication_MembersInjector implements MembersInjector<RtsiApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public RtsiApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public static MembersInjector<RtsiApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new RtsiApplication_MembersInjector(workerFactoryProvider, settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(RtsiApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
    // DoubleCheck.lazy delays creating the repository until the application first calls get, then
    // returns that same instance on every later call.
    injectSettingsRepository(instance, DoubleCheck.lazy(settingsRepositoryProvider));
  }

  public static void injectWorkerFactory(RtsiApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectSettingsRepository(RtsiApplication instance,
      Lazy<SettingsRepository> settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
