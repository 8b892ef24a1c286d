// Stands in for the host's ExcelRowReaderUtils.
package org.bravibex.tm.service.internal.importer;

import org.apache.commons.lang.StringEscapeUtils;

public final class ExcelRowReaderUtils {

  public static String escapeHTMLInsideTags(String html) {
    StringBuilder escaped = new StringBuilder();
    for (String part : html.split("(?=<)|(?<=>)")) {
      escaped.append(part.matches("<[^<>]*>") ? part : StringEscapeUtils.escapeHtml(part));
    }
    return escaped.toString();
  }
}
