// Stands in for the host's Project: its requirement categories and custom fields.
package org.bravibex.tm.domain.project;

import java.util.HashMap;
import java.util.Map;

import org.bravibex.tm.domain.customfield.InputType;

public class Project {

  private final Map<String, String> requirementCategoryLabelsByCode = new HashMap<>();
  private final Map<String, InputType> requirementCustomFieldTypesByCode = new HashMap<>();
  private final Map<String, Map<String, String>> dropdownOptionLabelsByCode = new HashMap<>();

  public Map<String, String> getRequirementCategoryLabelsByCode() {
    return requirementCategoryLabelsByCode;
  }

  public Map<String, InputType> getRequirementCustomFieldTypesByCode() {
    return requirementCustomFieldTypesByCode;
  }

  public Map<String, Map<String, String>> getDropdownOptionLabelsByCode() {
    return dropdownOptionLabelsByCode;
  }
}
