/*
 * Parses YAML of the form field: {incoming: target} into a two-level map and translates single
 * values per field, handing back the input unchanged when there is no entry.
 */
package org.bravibex.tm.plugin.jirareq.service;

import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

public class ValueMappings {

	private final Map<String, Map<String, String>> mappings = new HashMap<>();

	public ValueMappings(String yaml) {
		// Removing all implicit resolvers turns every scalar into a string, so keys like yes, true
		// or 12 stay text. With default YAML 1.1 resolution, "yes" in {yes: high} would become
		// Boolean true and never match.
		Yaml textOnly = new Yaml(new SafeConstructor(), new Representer(), new DumperOptions(), new Resolver() {
			@Override
			protected void addImplicitResolvers() {
			}
		});
		// Null text gives an empty table; an empty document also loads as null and is skipped.
		Map<String, Map<String, String>> loaded = yaml == null ? null : textOnly.load(yaml);
		if (loaded != null) {
			mappings.putAll(loaded);
		}
	}

	public String map(String squashField, String jiraValue) {
		Map<String, String> fieldMappings = mappings.get(squashField);
		String squashValue = fieldMappings == null ? null : fieldMappings.get(jiraValue);
		// Example: map("CRITICALITY", "Highest") gives "CRITICAL", while map("CRITICALITY",
		// "Blocker") gives back "Blocker".
		return squashValue == null ? jiraValue : squashValue;
	}
}
