/*
 * Links one built-in property name to a source field name. The property name doubles as the id, so
 * setSquashField also changes the id. locked has no setter and is fixed at construction.
 */
package org.bravibex.tm.plugin.jirareq.domain;

public class FieldMapping {

	private String squashField;
	private String jiraField;
	private boolean locked;

	private FieldMapping() {
	}

	public FieldMapping(String squashField, String jiraField, boolean locked) {
		this.squashField = squashField;
		this.jiraField = jiraField;
		this.locked = locked;
	}

	/**
	 * Builds a lookup value only: the source field is null and the mapping is unlocked.
	 */
	public static FieldMapping byId(String id) {
		return new FieldMapping(id, null, false);
	}

	public String getId() {
		return squashField;
	}

	public String getSquashField() {
		return squashField;
	}

	public void setSquashField(String squashField) {
		this.squashField = squashField;
	}

	public String getJiraField() {
		return jiraField;
	}

	public void setJiraField(String jiraField) {
		this.jiraField = jiraField;
	}

	public boolean isLocked() {
		return locked;
	}
}
