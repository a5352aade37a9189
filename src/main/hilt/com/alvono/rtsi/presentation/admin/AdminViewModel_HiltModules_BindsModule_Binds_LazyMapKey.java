package com.alvono.rtsi.presentation.admin;

/**
 * A class to expose the key used in {@link
 * AdminViewModel_HiltModules.BindsModule#binds}
 */
public final class AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminViewModel keepFieldType;

  /**
   * Must equal AdminViewModel's fully qualified name, or the map lookup misses it.
   */
  public static String lazyClassKeyName = "com.alvono.rtsi.presentation.admin.AdminViewModel";
}
