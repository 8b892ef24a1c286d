/*
 * Turns values read from Jira into Squash requirement data. Builtin properties are written through
 * a requirement version's property setter, and custom field values are rendered as strings in the
 * form each field type expects. Lookups for categories, criticalities, statuses, booleans,
 * dropdown items and custom field types all go through the injected dictionary, so initForProject
 * must run for the target project before any conversion. Any value that cannot be matched or
 * parsed raises IllegalArgumentException.
 */
package org.bravibex.tm.plugin.jirareq.helpers;

import java.text.ParseException;
import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.tm.core.foundation.lang.DateUtils;
import org.bravibex.tm.domain.customfield.InputType;
import org.bravibex.tm.domain.infolist.ListItemReference;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.RequirementCriticality;
import org.bravibex.tm.domain.requirement.RequirementStatus;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField;
import org.bravibex.tm.plugin.jirareq.service.ValueMappings;
import org.bravibex.tm.service.internal.importer.ExcelRowReaderUtils;

/**
 * Offers translations between jira-squash, and a way to cache the squash technical lists
 *
 */

@Component("squash.tm.plugin.jirareq.squashHelper")
@Scope("prototype")
public class SquashHelper {

  // length of a date such as '2017-03-10'
  private static final int DATE_CHAR_LEN = "yyyy-MM-dd".length();
  private static final Logger LOGGER = LoggerFactory.getLogger(SquashHelper.class);

  /**
   * Filled by initForProject; every lookup in the conversion methods below reads from it.
   */
  @Inject
  private TechnicalDataDictionary dictionary;

  public void initForProject(Project p, ValueMappings valueMappings) {
    dictionary.initForProject(p, valueMappings);

    // The guard keeps the dictionary's toString from being built when trace logging is off.
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(dictionary.toString());
    }
  }

  /**
   * Writes one builtin field onto the version; fields not listed in the switch are left untouched.
   * Single-valued fields take only the first Jira value, while label and description join all of
   * them.
   */
  public void setBuiltinProperty(RequirementVersion version, BuiltinSquashField builtinSquashField, JiraValue jiraValue) {

    RequirementVersion.PropertiesSetter setter = version.getPropertySetter();

    switch (builtinSquashField) {
      case REFERENCE:
          setter.setReference(jiraValue.getFirst());
        break;
      case LABEL:
        // All values are joined with ";", so ["a","b"] gives "a;b".
        setter.setName(jiraValue.getValues(";"));
        break;
      case CRITICALITY:
        setter.setCriticality(this.asCriticality(jiraValue));
        break;
      case DESCRIPTION:
          // Values are joined with </br>, newlines inside a value then become </br> too, and only
          // after that is HTML escaped inside tags; e.g. ["x\ny","z"] becomes "x</br>y</br>z"
          // before escaping.
          setter.setDescription(ExcelRowReaderUtils.escapeHTMLInsideTags(
              jiraValue.getValues("</br>")
                  .replace("\n", "</br>")));
        break;
      case CREATED_BY:
        setter.setCreatedBy(jiraValue.getFirst());
        break;
      case CREATED_ON:
        setter.setCreatedOn(this.asDate(jiraValue));
        break;
      case MODIFIED_BY:
        setter.setLastModifiedBy(jiraValue.getFirst());
        break;
      case MODIFIED_ON:
        setter.setLastModifiedOn(this.asDate(jiraValue));
        break;
      case STATUS:
        setter.setStatus(this.asStatus(jiraValue));
        break;
      case CATEGORY:
          setter.setCategory(this.asCategory(jiraValue));
        break;
      default:
        break;
    }
  }

  /**
   * Returns the string form stored for the custom field named squashCuf, chosen by the input type
   * the dictionary gives for it; a field unknown to the dictionary raises IllegalArgumentException
   * instead of returning null.
   */
  public String getCustomfieldValue(String squashCuf, JiraValue jiraValue) {
    InputType type = dictionary.lookupCufType(squashCuf);

    if (type == null) {
      throw new IllegalArgumentException(
          "Cannot find value for custom field " + squashCuf + ". It may has been removed from project." );
    }

    String res = null;

    switch (type) {
      case PLAIN_TEXT:
        res = jiraValue.getValues(";");
        break;
      case CHECKBOX:
          // Checkboxes store the dictionary's boolean form, not the raw Jira text.
          res = this.asBoolean(jiraValue);
        break;
      case DROPDOWN_LIST:
        // A missing first value is looked up as "" rather than null, so the result depends on how
        // the dictionary treats the empty label.
        String label = (jiraValue.getFirst() != null) ? jiraValue.getFirst() : "";
        // Dropdowns store the item code the dictionary finds for the label.
        res = dictionary.lookupItemCode(squashCuf, label);
        break;
      case RICH_TEXT:
        // Same joining as the builtin description, but without the HTML escaping step.
        res = jiraValue.getValues("</br>")
            .replace("\n", "</br>");
        break;
      case DATE_PICKER:
        res = this.asStringDate(jiraValue);
        break;
      case TAG:
        // Tags are joined with "|", so ["p","q"] gives "p|q".
        res = jiraValue.getValues("|");
        break;
      case NUMERIC:
        // Passed through unparsed; only the first value counts.
        res = jiraValue.getFirst();
        break;
      default:
        throw new IllegalArgumentException(
            "custom field of type '" + type.toString() + "' are not implemented here");
    }
    return res;
  }

  /**
   * Resolves the first Jira value to a category list item through the dictionary; a null result
   * becomes an IllegalArgumentException naming the value. asCriticality and asStatus follow the
   * same pattern for their own lists.
   */
  private ListItemReference asCategory(JiraValue jvalue) {
    String value = jvalue.getFirst();

    ListItemReference cat = dictionary.lookupCategory(value);

    if (cat != null) {
      return cat;
    } else {
      throw new IllegalArgumentException("cannot find an category that match value '" + value + "' by label or code");
    }
  }

  /**
   * Parses the first value as an ISO 8601 date-time through DateUtils; a ParseException is
   * rethrown as IllegalArgumentException quoting the value.
   */
  private Date asDate(JiraValue jvalue) {
    String value = jvalue.getFirst();
    try {
      return DateUtils.parseIso8601DateTime(value);
    } catch (ParseException e) {
      throw new IllegalArgumentException("cannot parse '" + value + "' as a date");
    }
  }

  /**
   * Returns null when there is no first value; otherwise keeps the first DATE_CHAR_LEN (ten)
   * characters, so "2017-03-10T14:05:00" becomes "2017-03-10".
   */
  private String asStringDate(JiraValue jvalue) {
    String value = jvalue.getFirst();
    if (value == null) {
      return null;
    }
    // don't care if it's properly formatted, let squash worry about it.
    return value.substring(0, DATE_CHAR_LEN);
  }

  private RequirementCriticality asCriticality(JiraValue jvalue) {
    String value = jvalue.getFirst();

    RequirementCriticality crit = dictionary.lookupCriticity(value);

    if (crit != null) {
      return crit;
    } else {
      throw new IllegalArgumentException("cannot find a criticality that match value '" + value + "' by label or code");
    }
  }

  private RequirementStatus asStatus(JiraValue jvalue) {
    String value = jvalue.getFirst();

    RequirementStatus status = dictionary.lookupStatus(value);

    if (status != null) {
      return status;
    } else {
      throw new IllegalArgumentException("cannot find a status that match value '" + value + "' by label or code");
    }
  }

  /**
   * Unlike the other lookups this yields a string, which getCustomfieldValue stores directly as
   * the checkbox value.
   */
  private String asBoolean(JiraValue jvalue) {
    String val = jvalue.getFirst();
    String value = dictionary.lookupBoolean(val);
    if (value != null) {
      return value;
    } else {
      throw new IllegalArgumentException("cannot find a boolean that match value '" + val + "'");
    }
  }
}
