/*
 * Produces MainViewModel instances for Dagger from seven providers: six use cases and the settings
 * repository. Construction only records the providers. Every get() pulls one value from each
 * provider at call time and forwards them to newInstance, which invokes the MainViewModel
 * constructor with its arguments in the same order.
 */
package com.alvono.rtsi.presentation.main;

import com.alvono.rtsi.domain.repository.SettingsRepository;
import com.alvono.rtsi.domain.usecase.ClockInUseCase;
import com.alvono.rtsi.domain.usecase.ClockOutUseCase;
import com.alvono.rtsi.domain.usecase.EndLunchUseCase;
import com.alvono.rtsi.domain.usecase.GetEmployeeByQrCodeUseCase;
import com.alvono.rtsi.domain.usecase.GetTodayAttendanceUseCase;
import com.alvono.rtsi.domain.usecase.StartLunchUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Holding providers defers resolution to get(), so a view model created later receives whatever
   * the providers return at that time.
   */
  private final Provider<GetEmployeeByQrCodeUseCase> getEmployeeByQrCodeProvider;

  private final Provider<GetTodayAttendanceUseCase> getTodayAttendanceProvider;

  private final Provider<ClockInUseCase> clockInProvider;

  private final Provider<ClockOutUseCase> clockOutProvider;

  private final Provider<StartLunchUseCase> startLunchProvider;

  private final Provider<EndLunchUseCase> endLunchProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * No validation happens here; a null provider fails with an exception only when get() calls it.
   */
  public MainViewModel_Factory(Provider<GetEmployeeByQrCodeUseCase> getEmployeeByQrCodeProvider,
      Provider<GetTodayAttendanceUseCase> getTodayAttendanceProvider,
      Provider<ClockInUseCase> clockInProvider, Provider<ClockOutUseCase> clockOutProvider,
      Provider<StartLunchUseCase> startLunchProvider, Provider<EndLunchUseCase> endLunchProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.getEmployeeByQrCodeProvider = getEmployeeByQrCodeProvider;
    this.getTodayAttendanceProvider = getTodayAttendanceProvider;
    this.clockInProvider = clockInProvider;
    this.clockOutProvider = clockOutProvider;
    this.startLunchProvider = startLunchProvider;
    this.endLunchProvider = endLunchProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // The seven get() calls run left to right in field order; a provider that throws stops the
    // remaining ones, and no view model is built.
    return newInstance(getEmployeeByQrCodeProvider.get(), getTodayAttendanceProvider.get(), clockInProvider.get(), clockOutProvider.get(), startLunchProvider.get(), endLunchProvider.get(), settingsRepositoryProvider.get());
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MainViewModel_Factory create(
      Provider<GetEmployeeByQrCodeUseCase> getEmployeeByQrCodeProvider,
      Provider<GetTodayAttendanceUseCase> getTodayAttendanceProvider,
      Provider<ClockInUseCase> clockInProvider, Provider<ClockOutUseCase> clockOutProvider,
      Provider<StartLunchUseCase> startLunchProvider, Provider<EndLunchUseCase> endLunchProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new MainViewModel_Factory(getEmployeeByQrCodeProvider, getTodayAttendanceProvider, clockInProvider, clockOutProvider, startLunchProvider, endLunchProvider, settingsRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold the dependencies and need no providers.
   */
  public static MainViewModel newInstance(GetEmployeeByQrCodeUseCase getEmployeeByQrCode,
      GetTodayAttendanceUseCase getTodayAttendance, ClockInUseCase clockIn, ClockOutUseCase clockOut,
      StartLunchUseCase startLunch, EndLunchUseCase endLunch,
      SettingsRepository settingsRepository) {
    return new MainViewModel(getEmployeeByQrCode, getTodayAttendance, clockIn, clockOut, startLunch, endLunch, settingsRepository);
  }
}
