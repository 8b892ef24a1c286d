/*
 * Spring configuration and demo run for the jirareq plugin. It wires an embedded H2 database built
 * from jirareq-schema.sql, a JdbcTemplate over it and a message source, and scans the plugin
 * package so its services become beans. main opens the context, signs in, stores a sample
 * configuration for project 1 through ConfigurationService and prints it back. It then prepares
 * SquashHelper with an in-memory project and the stored value mappings, and pushes sample values
 * into a RequirementVersion. PluginTest reuses configure, signIn and project.
 */
package org.bravibex.tm.example;

import static org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField.*;

import java.util.Collections;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.bravibex.tm.domain.customfield.InputType;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.plugin.jirareq.domain.Configuration;
import org.bravibex.tm.plugin.jirareq.domain.FieldMapping;
import org.bravibex.tm.plugin.jirareq.domain.FilterBinding;
import org.bravibex.tm.plugin.jirareq.helpers.JiraValue;
import org.bravibex.tm.plugin.jirareq.helpers.SquashHelper;
import org.bravibex.tm.plugin.jirareq.service.ConfigurationService;
import org.bravibex.tm.plugin.jirareq.service.ValueMappings;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

/**
 * Written fully qualified because the plugin's own Configuration domain class is imported under
 * the same simple name.
 */
@org.springframework.context.annotation.Configuration
@ComponentScan("org.bravibex.tm.plugin.jirareq")
@EnableMethodSecurity
public class Example {

  @Bean
  public InternationalizationHelper internationalizationHelper() {
    InternationalizationHelper helper = new InternationalizationHelper();
    // Message keys are resolved from the "messages" resource bundle on the classpath.
    helper.setBasename("messages");
    return helper;
  }

  @Bean
  public DataSource dataSource() {
    // generateUniqueName(true) gives every new context its own database. PluginTest builds one
    // context per test, so each test starts from an empty schema instead of seeing rows left by
    // another.
    return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true)
        .addScript("jirareq-schema.sql").build();
  }

  @Bean
  public JdbcTemplate jdbcTemplate(DataSource dataSource) {
    return new JdbcTemplate(dataSource);
  }

  public static void main(String[] args) {
    // try-with-resources closes the context, which also shuts down the embedded database.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
      // Must come before any service call because method security is enabled; PluginTest shows
      // that a role without rights gets AccessDeniedException.
      signIn("ROLE_ADMIN");
      Configuration conf = configure(context.getBean(ConfigurationService.class));
      System.out.println("Jira server " + conf.getServerId() + ", value mappings:\n" + conf.getYamlFieldvalueMapping());
      conf.getFilterBindings().forEach(filter -> System.out.println(filter.getKey() + " '" + filter.getFilter() + "' into " + filter.getPath()));
      conf.getFieldMappings().forEach(mapping -> System.out.println(mapping.getSquashField() + " <- " + mapping.getJiraField()));

      SquashHelper helper = context.getBean(SquashHelper.class);
      // The YAML stored by configure becomes the translation table, so later values such as
      // "Highest" are looked up there before being matched.
      helper.initForProject(project(), new ValueMappings(conf.getYamlFieldvalueMapping()));
      RequirementVersion version = new RequirementVersion();
      helper.setBuiltinProperty(version, REFERENCE, new JiraValue("SHOP-42"));
      helper.setBuiltinProperty(version, CRITICALITY, new JiraValue("Highest"));
      helper.setBuiltinProperty(version, DESCRIPTION, new JiraValue("Visa & Mastercard\nno cash"));
      System.out.println("requirement " + version.getReference() + ": " + version.getCriticality() + ", " + version.getDescription()
          + ", tags " + helper.getCustomfieldValue("TAG", new JiraValue("payment", "card")));
    }
  }

  public static Configuration configure(ConfigurationService configurations) {
    // The first argument is the project id and the second the server id, as setsTheJiraServer
    // confirms.
    configurations.setServerId(1L, 3L);
    configurations.addFilter(1L, new FilterBinding("SHOP", "type = Story", "/Shop"));
    configurations.addFieldMapping(1L, new FieldMapping("CRITICALITY", "priority", false));
    // Each top-level key names a field and maps incoming values to targets. For example,
    // DROPDOWN_LIST "yes" becomes "high", which then matches the project's option label "High" and
    // yields the code RISK_HIGH.
    configurations.updateValueMappings(1L, "CRITICALITY: {Highest: CRITICAL}\nCATEGORY: {Story: cat_functional}\nDROPDOWN_LIST: {yes: high}");
    // Read back rather than built locally, so the printout shows what was stored, including the
    // two locked REFERENCE and LABEL mappings.
    return configurations.getConfigurationForProject(1L);
  }

  public static void signIn(String role) {
    // Replaces the current thread's authentication with principal "admin", no credentials and
    // exactly one authority; calling it again switches the role.
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken("admin", null, AuthorityUtils.createAuthorityList(role)));
  }

  /**
   * Registers category CAT_FUNCTIONAL, one custom field per InputType whose code equals the type's
   * name (code "TAG" has type TAG), and options for DROPDOWN_LIST. A code that is not registered,
   * such as "RISK", has no type at all.
   */
  public static Project project() {
    Project project = new Project();
    project.getRequirementCategoryLabelsByCode().put("CAT_FUNCTIONAL", "Functional");
    for (InputType type : InputType.values()) {
      project.getRequirementCustomFieldTypesByCode().put(type.name(), type);
    }
    project.getDropdownOptionLabelsByCode().put("DROPDOWN_LIST", Collections.singletonMap("RISK_HIGH", "High"));
    return project;
  }
}
