/*
 * Wraps zero or more raw values. getFirst gives null when there are none, and getValues joins them
 * all with a separator.
 */
package org.bravibex.tm.plugin.jirareq.helpers;

import java.util.Arrays;
import java.util.List;

public class JiraValue {

  private final List<String> values;

  public JiraValue(String... values) {
    this.values = Arrays.asList(values);
  }

  public String getFirst() {
    return values.isEmpty() ? null : values.get(0);
  }

  public String getValues(String separator) {
    return String.join(separator, values);
  }
}
