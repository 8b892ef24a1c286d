// Stands in for the host's ListItemReference: a requirement category named by its code.
package org.bravibex.tm.domain.infolist;

public class ListItemReference {

  private final String code;

  public ListItemReference(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
