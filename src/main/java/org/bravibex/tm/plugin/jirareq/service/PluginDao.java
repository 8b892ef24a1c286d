/*
 * Persists one Configuration per project as YAML text in JIRAREQ_CONFIGURATION, serialised through
 * fields rather than accessors. A project without a row gets a fresh, unsaved Configuration
 * holding locked REFERENCE from "key" and LABEL from "summary". Storing tries an update first and
 * inserts only when no row changed.
 */
package org.bravibex.tm.plugin.jirareq.service;

import static org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField.*;

import java.util.List;

import javax.inject.Inject;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.bravibex.tm.plugin.jirareq.domain.Configuration;
import org.bravibex.tm.plugin.jirareq.domain.FieldMapping;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.BeanAccess;
import org.yaml.snakeyaml.nodes.Tag;

@Repository("squash.tm.plugin.jirareq.pluginDao")
public class PluginDao {

	@Inject
	private JdbcTemplate jdbcTemplate;

	public Configuration getConfigurationForProject(Long projectId) {
		List<String> stored = jdbcTemplate.queryForList(
				"select CONFIGURATION from JIRAREQ_CONFIGURATION where PROJECT_ID = ?", String.class, projectId);
		if (!stored.isEmpty()) {
			// Only the first row is used if the query returns several.
			return yaml().loadAs(stored.get(0), Configuration.class);
		}
		Configuration conf = new Configuration();
		conf.addFieldMapping(new FieldMapping(REFERENCE.name(), "key", true));
		conf.addFieldMapping(new FieldMapping(LABEL.name(), "summary", true));
		return conf;
	}

	public void storeConfigurationForProject(Long projectId, Configuration conf) {
		// Tag.MAP writes a plain mapping with no class tag, which is why loading has to name
		// Configuration.class explicitly.
		String yaml = yaml().dumpAs(conf, Tag.MAP, null);
		if (jdbcTemplate.update("update JIRAREQ_CONFIGURATION set CONFIGURATION = ? where PROJECT_ID = ?", yaml, projectId) == 0) {
			jdbcTemplate.update("insert into JIRAREQ_CONFIGURATION (PROJECT_ID, CONFIGURATION) values (?, ?)", projectId, yaml);
		}
	}

	private static Yaml yaml() {
		Yaml yaml = new Yaml();
		// Field access lets SnakeYAML read and write private fields without setters, such as
		// FilterBinding.id and FieldMapping.locked, so they survive a round trip.
		yaml.setBeanAccess(BeanAccess.FIELD);
		return yaml;
	}
}
