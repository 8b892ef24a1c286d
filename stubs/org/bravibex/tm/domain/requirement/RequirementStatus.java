// Stands in for the host's RequirementStatus.
package org.bravibex.tm.domain.requirement;

public enum RequirementStatus {
  WORK_IN_PROGRESS, UNDER_REVIEW, APPROVED, OBSOLETE
}
