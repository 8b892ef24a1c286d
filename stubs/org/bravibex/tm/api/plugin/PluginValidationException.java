// Stands in for the host's PluginValidationException.
package org.bravibex.tm.api.plugin;

public class PluginValidationException extends RuntimeException {

  public PluginValidationException(String message) {
    super(message);
  }
}
