package com.alvono.rtsi.presentation.admin;

/**
 * A class to expose the key used in {@link AdminViewModel_HiltModules.KeyModule#provide}
 */
public final class AdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AdminViewModel keepFieldType;

  /**
   * Must equal AdminViewModel's fully qualified name, or the map lookup misses it.
   */
  public static String lazyClassKeyName = "com.alvono.rtsi.presentation.admin.AdminViewModel";
}
