// Stands in for the host's RequirementCriticality.
package org.bravibex.tm.domain.requirement;

public enum RequirementCriticality {
  CRITICAL, MAJOR, MINOR, UNDEFINED
}
