/*
 * Declares the single method through which a component injects MainActivity's fields.
 */
package com.alvono.rtsi;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
