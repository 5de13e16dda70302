/*
 * Lets the root component inject the application object;
 * SigmaCodeApplication_HiltComponents.SingletonC implements this interface.
 */
package com.altevel.agent;

public interface SigmaCodeApplication_GeneratedInjector {
  void injectSigmaCodeApplication(SigmaCodeApplication sigmaCodeApplication);
}
