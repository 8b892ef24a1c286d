/*
 * Per-project plugin settings: server id, filter bindings, field mappings and the value-mapping
 * YAML text. PluginDao persists the whole object as YAML. The getters hand out the internal lists
 * themselves, not copies. The has* methods detect duplicates, but the add* methods append without
 * checking, so callers must check first.
 */
package org.bravibex.tm.plugin.jirareq.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Configuration {

	private Long serverId;
	private List<FilterBinding> filterBindings = new ArrayList<>();
	private List<FieldMapping> fieldMappings = new ArrayList<>();
	private String yamlFieldvalueMapping;

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public List<FilterBinding> getFilterBindings() {
		return filterBindings;
	}

	/**
	 * Two bindings count as duplicates when key and filter are equal, whatever their path.
	 * Objects.equals accepts null on either side.
	 */
	public boolean hasFilterBinding(FilterBinding binding) {
		return filterBindings.stream()
				.anyMatch(other -> Objects.equals(other.getKey(), binding.getKey()) && Objects.equals(other.getFilter(), binding.getFilter()));
	}

	public void addFilterBinding(FilterBinding binding) {
		filterBindings.add(binding);
	}

	public void removeFilterBinding(FilterBinding binding) {
		removeFilterBinding(binding.getId());
	}

	/**
	 * Returns null when no id matches; List.remove(null) then leaves the list untouched.
	 */
	public FilterBinding removeFilterBinding(String id) {
		FilterBinding binding = filterBindings.stream().filter(candidate -> candidate.getId().equals(id)).findFirst().orElse(null);
		filterBindings.remove(binding);
		return binding;
	}

	public List<FieldMapping> getFieldMappings() {
		return fieldMappings;
	}

	public boolean hasFieldMapping(FieldMapping mapping) {
		return hasFieldMapping(mapping.getSquashField());
	}

	/**
	 * squashField is also the mapping's id, so this check and getFieldMapping look at the same
	 * key.
	 */
	public boolean hasFieldMapping(String squashField) {
		return fieldMappings.stream().anyMatch(mapping -> mapping.getSquashField().equals(squashField));
	}

	public FieldMapping getFieldMapping(String id) {
		return fieldMappings.stream().filter(mapping -> mapping.getId().equals(id)).findFirst().orElse(null);
	}

	public void addFieldMapping(FieldMapping mapping) {
		fieldMappings.add(mapping);
	}

	/**
	 * List.remove relies on equals, which FieldMapping does not override, so only the very
	 * instance held in the list is removed. Obtain it from getFieldMapping first.
	 */
	public void removeFieldMapping(FieldMapping mapping) {
		fieldMappings.remove(mapping);
	}

	public String getYamlFieldvalueMapping() {
		return yamlFieldvalueMapping;
	}

	public void setYamlFieldvalueMapping(String yamlFieldvalueMapping) {
		this.yamlFieldvalueMapping = yamlFieldvalueMapping;
	}
}
