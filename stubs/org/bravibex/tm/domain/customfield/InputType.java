// Stands in for the host's custom field InputType.
package org.bravibex.tm.domain.customfield;

public enum InputType {
  PLAIN_TEXT, CHECKBOX, DROPDOWN_LIST, RICH_TEXT, DATE_PICKER, TAG, NUMERIC
}
