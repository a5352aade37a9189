/*
 * Builds AdminViewModel instances for Dagger from eight providers: two repositories and six use
 * cases. The constructor and create() only store the providers. Each get() asks every provider for
 * a value at that moment and passes them, in a fixed order, to newInstance, which calls the
 * AdminViewModel constructor directly. Nothing is resolved until get() runs, so a failing provider
 * surfaces only then.
 */
package com.alvono.rtsi.presentation.admin;

import com.alvono.rtsi.domain.repository.EmployeeRepository;
import com.alvono.rtsi.domain.repository.SettingsRepository;
import com.alvono.rtsi.domain.usecase.GetAttendanceHistoryUseCase;
import com.alvono.rtsi.domain.usecase.ResetDatabaseUseCase;
import com.alvono.rtsi.domain.usecase.SyncAttendanceUseCase;
import com.alvono.rtsi.domain.usecase.SyncConfigUseCase;
import com.alvono.rtsi.domain.usecase.SyncEmployeesUseCase;
import com.alvono.rtsi.domain.usecase.TestConnectionUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminViewModel_Factory implements Factory<AdminViewModel> {
  /**
   * Providers are held rather than their values, so each get() obtains dependencies afresh;
   * whether those are new or shared objects depends on each provider's own scope.
   */
  private final Provider<EmployeeRepository> employeeRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SyncAttendanceUseCase> syncAttendanceProvider;

  private final Provider<SyncEmployeesUseCase> syncEmployeesProvider;

  private final Provider<SyncConfigUseCase> syncConfigProvider;

  private final Provider<TestConnectionUseCase> testConnectionProvider;

  private final Provider<GetAttendanceHistoryUseCase> getHistoryProvider;

  private final Provider<ResetDatabaseUseCase> resetDatabaseProvider;

  /**
   * Stores the providers without calling or checking them; a null provider is only noticed when
   * get() dereferences it.
   */
  public AdminViewModel_Factory(Provider<EmployeeRepository> employeeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SyncAttendanceUseCase> syncAttendanceProvider,
      Provider<SyncEmployeesUseCase> syncEmployeesProvider,
      Provider<SyncConfigUseCase> syncConfigProvider,
      Provider<TestConnectionUseCase> testConnectionProvider,
      Provider<GetAttendanceHistoryUseCase> getHistoryProvider,
      Provider<ResetDatabaseUseCase> resetDatabaseProvider) {
    this.employeeRepositoryProvider = employeeRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.syncAttendanceProvider = syncAttendanceProvider;
    this.syncEmployeesProvider = syncEmployeesProvider;
    this.syncConfigProvider = syncConfigProvider;
    this.testConnectionProvider = testConnectionProvider;
    this.getHistoryProvider = getHistoryProvider;
    this.resetDatabaseProvider = resetDatabaseProvider;
  }

  @Override
  public AdminViewModel get() {
    // Java evaluates these arguments left to right, so providers are resolved in constructor
    // order; if one throws, the rest are not resolved and no view model is created.
    return newInstance(employeeRepositoryProvider.get(), settingsRepositoryProvider.get(), syncAttendanceProvider.get(), syncEmployeesProvider.get(), syncConfigProvider.get(), testConnectionProvider.get(), getHistoryProvider.get(), resetDatabaseProvider.get());
  }

  /**
   * Static equivalent of the constructor that does no work beyond wrapping the eight providers.
   */
  public static AdminViewModel_Factory create(
      Provider<EmployeeRepository> employeeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SyncAttendanceUseCase> syncAttendanceProvider,
      Provider<SyncEmployeesUseCase> syncEmployeesProvider,
      Provider<SyncConfigUseCase> syncConfigProvider,
      Provider<TestConnectionUseCase> testConnectionProvider,
      Provider<GetAttendanceHistoryUseCase> getHistoryProvider,
      Provider<ResetDatabaseUseCase> resetDatabaseProvider) {
    return new AdminViewModel_Factory(employeeRepositoryProvider, settingsRepositoryProvider, syncAttendanceProvider, syncEmployeesProvider, syncConfigProvider, testConnectionProvider, getHistoryProvider, resetDatabaseProvider);
  }

  /**
   * Constructs the view model from values that are already resolved, so code holding the
   * dependencies can bypass the providers and get().
   */
  public static AdminViewModel newInstance(EmployeeRepository employeeRepository,
      SettingsRepository settingsRepository, SyncAttendanceUseCase syncAttendance,
      SyncEmployeesUseCase syncEmployees, SyncConfigUseCase syncConfig,
      TestConnectionUseCase testConnection, GetAttendanceHistoryUseCase getHistory,
      ResetDatabaseUseCase resetDatabase) {
    return new AdminViewModel(employeeRepository, settingsRepository, syncAttendance, syncEmployees, syncConfig, testConnection, getHistory, resetDatabase);
  }
}
