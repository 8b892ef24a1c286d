// Stands in for the host's DateUtils.
package org.bravibex.tm.core.foundation.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

  public static Date parseIso8601DateTime(String value) throws ParseException {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(String.valueOf(value));
  }
}
