/*
 * Manages a project's Jira import configuration for callers holding the admin or project manager
 * role. Each mutating method loads the project's Configuration from the DAO, changes the server
 * id, filter bindings, field mappings or YAML value mapping, and stores the whole configuration
 * back. Filter bindings need a non-blank key and must not duplicate an existing binding; new or
 * renamed field mappings must not clash with an existing one, and locked mappings are never
 * changed or removed. Validation failures surface as PluginValidationException or its subclasses,
 * with messages localized for the current locale.
 */
package org.bravibex.tm.plugin.jirareq.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.api.plugin.PluginValidationException;
import org.bravibex.tm.plugin.jirareq.domain.Configuration;
import org.bravibex.tm.plugin.jirareq.domain.FieldMapping;
import org.bravibex.tm.plugin.jirareq.domain.FilterBinding;
import org.bravibex.tm.plugin.jirareq.exceptions.LocalePluginValidationException;
import org.bravibex.tm.plugin.jirareq.exceptions.YAMLValidationException;
import org.bravibex.tm.web.i18n.InternationalizationHelper;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.scanner.ScannerException;

@Service("squash.tm.plugin.jirareq.configurationService")
@Transactional
public class ConfigurationService {

	/**
	 * Spring Security expression placed on every public method: the caller needs ROLE_ADMIN or
	 * ROLE_TM_PROJECT_MANAGER.
	 */
	private static final String PROJECT_LEADER_OR_ADMIN 
			= "hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')";


	@Inject
	private PluginDao dao;

	@Inject
	private InternationalizationHelper i18nHelper;
	
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public Configuration getConfigurationForProject(Long projectId) {
		return dao.getConfigurationForProject(projectId);
	}

	/**
	 * Replaces only the server id, then saves the whole configuration again.
	 */
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void setServerId(Long projectId, Long serverId) {
		Configuration conf = dao.getConfigurationForProject(projectId);
		conf.setServerId(serverId);
		dao.storeConfigurationForProject(projectId, conf);
	}
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void addFilter(Long projectId, FilterBinding filter){
		Configuration conf = dao.getConfigurationForProject(projectId);
		
		// A blank key is rejected before the duplicate check; both messages use the locale of the
		// current request.
		if (StringUtils.isBlank(filter.getKey())){
			throw new PluginValidationException(i18nHelper.internationalize("henix.jirareq.filters.dialog.add.projectempty", LocaleContextHolder.getLocale()));
		}
		if (conf.hasFilterBinding(filter)){
			throw new PluginValidationException(i18nHelper.internationalize("henix.jirareq.filters.dialog.add.nonunique", LocaleContextHolder.getLocale()));
		}
		
		conf.addFilterBinding(filter);
		dao.storeConfigurationForProject(projectId, conf);
	}

	/**
	 * Each binding is removed from the loaded configuration, and the configuration is stored once
	 * after all removals.
	 */
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void removeFilters(Long projectId, Collection<FilterBinding> toremove){
		
		Configuration conf = dao.getConfigurationForProject(projectId);
		
		for (FilterBinding f : toremove){
			conf.removeFilterBinding(f);
		}
				
		dao.storeConfigurationForProject(projectId, conf);
			
	}
	
	/**
	 * Builds bindings from the ids with FilterBinding.byId and hands them to removeFilters, which
	 * removes them from the stored configuration.
	 */
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void removeFiltersById(Long projectId, Collection<String> filterIds){
		
		Collection<FilterBinding> toremove = new HashSet<>();
		for (String id : filterIds) {
			FilterBinding filter = FilterBinding.byId(id);
			toremove.add(filter);
		}
		removeFilters(projectId, toremove);
	}

	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public String updateFilterKey(Long projectId, String filterId, String newKey){
		
		// The key is trimmed before storing, and the trimmed value is what the caller gets back;
		// updateFilterFilter and updateFilterPath do the same for their attributes.
		newKey = StringUtils.trim(newKey);
		modifyFilterAttribute(projectId, filterId, newKey, FilterBinding::setKey);
		return newKey;
	}

	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public String updateFilterFilter(Long projectId, String filterId, String newFilter){
		newFilter = StringUtils.trim(newFilter);
		modifyFilterAttribute(projectId, filterId, newFilter, FilterBinding::setFilter);
		return newFilter;

	}

	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public String updateFilterPath(Long projectId, String filterId, String newPath){
		newPath = StringUtils.trim(newPath);
		modifyFilterAttribute(projectId, filterId, newPath, FilterBinding::setPath);
		return newPath;
	}

	/**
	 * Shared by the three filter updates: the binding is taken out of the configuration by id,
	 * changed through the given setter, checked again and added back. Removing it first keeps the
	 * uniqueness check from matching the binding against its own old entry. If any check throws,
	 * the store call is never reached.
	 */
	private void modifyFilterAttribute(Long projectId, String filterId, String newValue, AttributeModifier action){
		
		Configuration conf = dao.getConfigurationForProject(projectId);
		
		FilterBinding filter = conf.removeFilterBinding(filterId);
		
		// No binding with that id exists in the configuration.
		if (filter==null){
			throw new LocalePluginValidationException(i18nHelper.internationalize("henix.jirareq.filters.dialog.add.pathinvalid", LocaleContextHolder.getLocale()));
		}
		
		// For updateFilterKey this calls filter.setKey(newValue); for the path update,
		// filter.setPath(newValue).
		action.modify(filter, newValue);
		
		if (StringUtils.isBlank(filter.getKey())){
			throw new LocalePluginValidationException(i18nHelper.internationalize("henix.jirareq.filters.dialog.add.projectempty", LocaleContextHolder.getLocale()));
		}
		if (conf.hasFilterBinding(filter)){
			throw new LocalePluginValidationException(i18nHelper.internationalize("henix.jirareq.filters.dialog.add.nonunique", LocaleContextHolder.getLocale()));
		}
		
		conf.addFilterBinding(filter);
		dao.storeConfigurationForProject(projectId, conf);
	}
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void addFieldMapping(Long projectId, FieldMapping mapping) {
		Configuration conf = dao.getConfigurationForProject(projectId);

		// The message gets the mapping's Squash field as its argument and falls back to "field
		// mapping invalid" when the key has no translation.
		if (conf.hasFieldMapping(mapping)){
			throw new PluginValidationException( 
					i18nHelper.getMessage("henix.jirareq.mappings.add.invalid", new Object[]{mapping.getSquashField()}, "field mapping invalid", LocaleContextHolder.getLocale())
					);
		}

		conf.addFieldMapping(mapping);
		dao.storeConfigurationForProject(projectId, conf);
	}
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void removeFieldMappings(Long projectId, Collection<FieldMapping> mappings) {
		Configuration conf = dao.getConfigurationForProject(projectId);
		// since we lack the actual id for comparison, we'll work with computed one.
		for (FieldMapping map : mappings) {
			// Each passed mapping only supplies an id; the stored mapping with that id is removed,
			// while unknown ids and locked mappings are skipped without error.
			FieldMapping realItem = conf.getFieldMapping(map.getId());
			if (realItem != null && !realItem.isLocked()) {
				conf.removeFieldMapping(realItem);
			}
		}
		dao.storeConfigurationForProject(projectId, conf);
	}
	
	/**
	 * Turns ids into mappings through FieldMapping.byId; removeFieldMappings then resolves them
	 * against the stored mappings by id.
	 */
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void removeFieldMappingsByIds(Long projectId, Collection<String> ids) {
		Collection<FieldMapping> keys = new ArrayList<>(ids.size());
		for (String id : ids){
			FieldMapping key = FieldMapping.byId(id);
			keys.add(key);
		}
		removeFieldMappings(projectId, keys);
	}
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void updateFieldMappingSquashField(Long projectId, String mappingId, String newValue) {
		Configuration conf = dao.getConfigurationForProject(projectId);
		
		FieldMapping mapping = conf.getFieldMapping(mappingId);
		
		// Setting a mapping to its current Squash field returns early, which also avoids the
		// duplicate check finding the mapping itself.
		if (mapping!=null && mapping.getSquashField().equals(newValue)){
			return;
		}
		
		if (conf.hasFieldMapping(newValue)){
			throw new PluginValidationException( 
					i18nHelper.getMessage("henix.jirareq.mappings.add.invalid", new Object[]{newValue}, "field mapping invalid", LocaleContextHolder.getLocale())
					);
		}
		
		// The lock is checked after the duplicate test, so a clashing name on a locked mapping
		// reports the clash first.
		if (mapping.isLocked()){
			throw new RuntimeException("atempted to modify a locked field mapping '"+mappingId+"' !");
		}
		
		mapping.setSquashField(newValue);
		
		dao.storeConfigurationForProject(projectId, conf);
		
	}

	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void updateFieldMappingJiraField(Long projectId, String mappingId, String newValue) {
		Configuration conf = dao.getConfigurationForProject(projectId);
		
		FieldMapping mapping = conf.getFieldMapping(mappingId);
		
		if (mapping.isLocked()){
			throw new RuntimeException("atempted to modify a locked field mapping '"+mappingId+"' !");
		}
		
		mapping.setJiraField(newValue);
		
		dao.storeConfigurationForProject(projectId, conf);
	}
	
	@PreAuthorize(PROJECT_LEADER_OR_ADMIN)
	public void updateValueMappings(Long projectId, String newValueMapping) {
		// check YAML syntax
		try {
			// Only syntax is checked: compose builds the node tree without creating Java objects.
			// Only a ScannerException becomes a YAMLValidationException, carrying the localized
			// text plus the scanner's own message as its argument; the configuration is saved only
			// when the check passes.
			Yaml yaml = new Yaml();
			yaml.compose(new StringReader(newValueMapping));
		} catch (ScannerException ex) {
			String parseError = ex.getMessage();
			String msg = i18nHelper.getMessage("henix.jirareq.valuemappings.invalid",
			  null,
			  "Value mapping is invalid, check again your YAML syntax",
			  LocaleContextHolder.getLocale());
			throw new YAMLValidationException(msg, new Object[] {parseError});
		}
		Configuration conf = dao.getConfigurationForProject(projectId);
		conf.setYamlFieldvalueMapping(newValueMapping);
		dao.storeConfigurationForProject(projectId, conf);
	}

	/**
	 * Setter shape matched by FilterBinding::setKey, setFilter and setPath, letting
	 * modifyFilterAttribute apply any of them.
	 */
	@FunctionalInterface
	private static interface AttributeModifier{
		void modify(FilterBinding filter, String value);
	}
	
}
