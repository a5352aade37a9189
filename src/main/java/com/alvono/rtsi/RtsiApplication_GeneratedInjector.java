/*
 * Declares the method through which a component injects RtsiApplication; SingletonC implements it.
 */
package com.alvono.rtsi;

public interface RtsiApplication_GeneratedInjector {
  void injectRtsiApplication(RtsiApplication rtsiApplication);
}
