/*
 * Validation exception that keeps, beside its message, an argument array handed back as-is by
 * messageArgs(); the parent class reuses the message as its i18n key.
 */
package org.bravibex.tm.plugin.jirareq.exceptions;

public class YAMLValidationException extends LocalePluginValidationException {

  private static final long serialVersionUID = -4595617342252196715L;
  private final Object[] messageArgs;

  public YAMLValidationException(String message, Object[] messageArgs) {
    super(message);
    this.messageArgs = messageArgs;
  }

  public Object[] messageArgs() {
    return messageArgs;
  }
}
