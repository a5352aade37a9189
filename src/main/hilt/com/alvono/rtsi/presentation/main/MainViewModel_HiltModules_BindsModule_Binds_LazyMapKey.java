package com.alvono.rtsi.presentation.main;

/**
 * A class to expose the key used in {@link MainViewModel_HiltModules.BindsModule#binds}
 */
public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  /**
   * Must equal MainViewModel's fully qualified name, or the map lookup misses it.
   */
  public static String lazyClassKeyName = "com.alvono.rtsi.presentation.main.MainViewModel";
}
