/*
 * Built-in requirement properties whose names key field and value mappings.
 */
package org.bravibex.tm.plugin.jirareq.domain;

public enum BuiltinSquashField {
	REFERENCE, LABEL, CRITICALITY, DESCRIPTION, CREATED_BY, CREATED_ON, MODIFIED_BY, MODIFIED_ON, STATUS, CATEGORY
}
