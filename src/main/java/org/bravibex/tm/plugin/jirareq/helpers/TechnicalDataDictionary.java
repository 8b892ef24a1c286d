/*
 * Resolves raw values into the host's constants and codes for one project. The criticality,
 * status, category and dropdown lookups first translate the value through ValueMappings for their
 * field, then match it case-insensitively against enum names or project codes and labels. The bean
 * is prototype-scoped and holds per-project state, so initForProject must run before any lookup;
 * until then project and valueMappings are null. Every lookup returns null when nothing matches.
 */
package org.bravibex.tm.plugin.jirareq.helpers;

import static org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField.*;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.tm.domain.customfield.InputType;
import org.bravibex.tm.domain.infolist.ListItemReference;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.RequirementCriticality;
import org.bravibex.tm.domain.requirement.RequirementStatus;
import org.bravibex.tm.plugin.jirareq.service.ValueMappings;

@Component("squash.tm.plugin.jirareq.technicalDataDictionary")
@Scope("prototype")
public class TechnicalDataDictionary {

  private Project project;
  private ValueMappings valueMappings;

  public void initForProject(Project project, ValueMappings valueMappings) {
    this.project = project;
    this.valueMappings = valueMappings;
  }

  public RequirementCriticality lookupCriticity(String value) {
    // Example: "Highest" maps to "CRITICAL" and matches RequirementCriticality.CRITICAL. An
    // unmapped "Blocker" passes through unchanged, matches nothing and yields null.
    return lookupConstant(RequirementCriticality.values(), valueMappings.map(CRITICALITY.name(), value));
  }

  public RequirementStatus lookupStatus(String value) {
    // Example: "Work in progress" becomes "Work_in_progress", which matches WORK_IN_PROGRESS
    // ignoring case.
    return lookupConstant(RequirementStatus.values(), valueMappings.map(STATUS.name(), value));
  }

  public ListItemReference lookupCategory(String value) {
    // Example: "Story" maps to "cat_functional", which matches the code CAT_FUNCTIONAL; the stored
    // key, not the mapped text, is returned.
    String code = lookupCode(project.getRequirementCategoryLabelsByCode(), valueMappings.map(CATEGORY.name(), value));
    return code == null ? null : new ListItemReference(code);
  }

  public String lookupItemCode(String cufCode, String label) {
    Map<String, String> optionLabelsByCode = project.getDropdownOptionLabelsByCode().get(cufCode);
    // cufCode keys both the project's option table and the YAML section, so value mappings for a
    // dropdown sit under its custom field code.
    return optionLabelsByCode == null ? null : lookupCode(optionLabelsByCode, valueMappings.map(cufCode, label));
  }

  public InputType lookupCufType(String cufCode) {
    return project.getRequirementCustomFieldTypesByCode().get(cufCode);
  }

  public String lookupBoolean(String value) {
    // Only "true" or "false" in any case are accepted, normalised to lower case ("TRUE" gives
    // "true"); anything else gives null.
    return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? value.toLowerCase() : null;
  }

  private static <E extends Enum<E>> E lookupConstant(E[] constants, String value) {
    // StringUtils.replace returns null for null input, and null then matches no constant.
    String name = StringUtils.replace(value, " ", "_");
    return Arrays.stream(constants).filter(constant -> constant.name().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  private static String lookupCode(Map<String, String> labelsByCode, String value) {
    // Accepts either the code or the label. If the value equals one entry's code and another
    // entry's label, the winner depends on HashMap iteration order.
    return labelsByCode.entrySet().stream().filter(item -> item.getKey().equalsIgnoreCase(value) || item.getValue().equalsIgnoreCase(value))
        .map(Map.Entry::getKey).findFirst().orElse(null);
  }
}
