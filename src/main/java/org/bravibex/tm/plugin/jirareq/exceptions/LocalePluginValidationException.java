package org.bravibex.tm.plugin.jirareq.exceptions;

import org.bravibex.tm.api.plugin.PluginValidationException;

/**
 * Validation error whose message doubles as its i18n key, as getI18nKey returns.
 */
public class LocalePluginValidationException extends PluginValidationException {

	private static final long serialVersionUID = -4591217332255196801L;

	
	public LocalePluginValidationException(String message){
		super(message);
	}
	/**
	 * The message itself is used as the i18n key.
	 */
	public String getI18nKey(){
		return this.getMessage();
	}
}
