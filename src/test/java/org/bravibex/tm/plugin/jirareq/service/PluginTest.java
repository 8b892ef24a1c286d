/*
 * Spring-context tests of the configuration service and SquashHelper, each run on a fresh context
 * and its own embedded database. start signs in as project manager and adds a BANK filter to
 * project 1. It then runs Example.configure, which adds SHOP after it, and prepares the helper
 * with Example.project() and the stored value mappings. The tests check persistence and ordering,
 * exact refusal messages, access denial, and how raw values become requirement properties and
 * custom field values.
 */
package org.bravibex.tm.plugin.jirareq.service;

import static java.util.Arrays.asList;
import static org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.bravibex.tm.api.plugin.PluginValidationException;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.example.Example;
import org.bravibex.tm.plugin.jirareq.domain.BuiltinSquashField;
import org.bravibex.tm.plugin.jirareq.domain.FieldMapping;
import org.bravibex.tm.plugin.jirareq.domain.FilterBinding;
import org.bravibex.tm.plugin.jirareq.exceptions.YAMLValidationException;
import org.bravibex.tm.plugin.jirareq.helpers.JiraValue;
import org.bravibex.tm.plugin.jirareq.helpers.SquashHelper;

public class PluginTest {

	private AnnotationConfigApplicationContext context;
	private ConfigurationService service;
	private SquashHelper helper;
	/**
	 * JUnit creates a new instance per test method, so every test starts with an empty version
	 * that its set calls fill.
	 */
	private final RequirementVersion version = new RequirementVersion();

	@Before
	public void start() {
		context = new AnnotationConfigApplicationContext(Example.class);
		service = context.getBean(ConfigurationService.class);
		// Must precede the service calls; the last refusal test shows that a plain user is denied.
		Example.signIn("ROLE_TM_PROJECT_MANAGER");
		// Added before configure adds SHOP, so BANK is at index 0 of the filter list.
		service.addFilter(1L, new FilterBinding("BANK", "type = Story", "/Bank"));
		helper = context.getBean(SquashHelper.class);
		helper.initForProject(Example.project(), new ValueMappings(Example.configure(service).getYamlFieldvalueMapping()));
	}

	@After
	public void stop() {
		context.close();
	}

	@Test
	public void newProjectHoldsTheTwoLockedMappings() {
		// Project 2 was never stored, so only the two locked default mappings appear.
		assertEquals("REFERENCE<-key locked, LABEL<-summary locked", mappings(2L));
	}

	@Test
	public void setsTheJiraServer() {
		service.setServerId(1L, 4L);
		assertEquals(Long.valueOf(4L), service.getConfigurationForProject(1L).getServerId());
	}

	@Test
	public void editsAndRemovesFilterBindings() {
		String id = filters().get(0).getId();
		// The key is expected back trimmed.
		assertEquals("ACME", service.updateFilterKey(1L, id, " ACME "));
		service.updateFilterFilter(1L, id, "type = Bug ");
		service.updateFilterPath(1L, id, " /Acme");
		// After three edits, the edited binding is expected to come back second, behind SHOP.
		FilterBinding edited = filters().get(1);
		// The id is expected to be unchanged, and every edited value trimmed.
		assertEquals(asList(id, "ACME", "type = Bug", "/Acme"), asList(edited.getId(), edited.getKey(), edited.getFilter(), edited.getPath()));
		service.removeFiltersById(1L, asList(id));
		assertEquals("SHOP", filters().get(0).getKey());
		assertEquals(1, filters().size());
	}

	@Test
	public void editsAndRemovesFieldMappings() {
		service.updateFieldMappingJiraField(1L, "CRITICALITY", "severity");
		// Renaming changes the mapping's id to "STATUS", so the removal below must use the new
		// name.
		service.updateFieldMappingSquashField(1L, "CRITICALITY", "STATUS");
		assertEquals("REFERENCE<-key locked, LABEL<-summary locked, STATUS<-severity", mappings(1L));
		// REFERENCE is locked and is expected to survive removal, while STATUS goes.
		service.removeFieldMappingsByIds(1L, asList("STATUS", "REFERENCE"));
		assertEquals("REFERENCE<-key locked, LABEL<-summary locked", mappings(1L));
	}

	@Test
	public void storesValueMappingsAndRefusesBadYaml() {
		// "a: b: c" is invalid YAML; SnakeYAML's parser message is expected as the first message
		// argument.
		YAMLValidationException refusal = assertThrows(YAMLValidationException.class, () -> service.updateValueMappings(1L, "a: b: c"));
		assertEquals("Invalid value mappings, check the YAML syntax.", refusal.getMessage());
		assertTrue(refusal.messageArgs()[0].toString().contains("mapping values are not allowed here"));
		// The refused update is expected to leave the YAML stored by configure in place.
		assertTrue(service.getConfigurationForProject(1L).getYamlFieldvalueMapping().startsWith("CRITICALITY: {Highest: CRITICAL}"));
	}

	@Test
	public void refusesInvalidChangesAndKeepsWhatWasStored() {
		String bank = filters().get(0).getId();
		assertRefused("The Jira project key is empty.", () -> service.addFilter(1L, new FilterBinding(" ", "g", "/")));
		assertRefused("This project and filter are already bound.", () -> service.addFilter(1L, new FilterBinding("SHOP", "type = Story", "/")));
		assertRefused("No such filter binding.", () -> service.updateFilterPath(1L, "unknown", "/"));
		assertRefused("The Jira project key is empty.", () -> service.updateFilterKey(1L, bank, " "));
		assertRefused("This project and filter are already bound.", () -> service.updateFilterKey(1L, bank, "SHOP"));
		// The two refused key updates are expected to leave BANK unchanged.
		assertEquals("BANK", filters().get(0).getKey());
		assertRefused("CRITICALITY is already mapped.", () -> service.addFieldMapping(1L, new FieldMapping("CRITICALITY", "severity", false)));
		assertRefused("LABEL is already mapped.", () -> service.updateFieldMappingSquashField(1L, "CRITICALITY", "LABEL"));
		// LABEL is locked, so renaming it is expected to fail with some RuntimeException.
		assertThrows(RuntimeException.class, () -> service.updateFieldMappingSquashField(1L, "LABEL", "DESCRIPTION"));
		Example.signIn("ROLE_USER");
		assertThrows(AccessDeniedException.class, () -> service.getConfigurationForProject(1L));
	}

	@Test
	public void writesJiraValuesIntoBuiltinFields() {
		set(REFERENCE, "SHOP-1", "SHOP-2");
		set(LABEL, "Pay", "by card");
		set(CRITICALITY, "Highest");
		set(STATUS, "Work in progress");
		set(CATEGORY, "Story");
		set(DESCRIPTION, "a < b", "c\nd");
		set(CREATED_BY, "ann");
		set(CREATED_ON, "2017-03-10T14:22:05.000+0100");
		set(MODIFIED_BY, "bob");
		set(MODIFIED_ON, "2017-03-10T13:22:05.000+0000");
		// Expected traces: REFERENCE keeps only the first value. LABEL joins values with ";".
		// CRITICALITY and CATEGORY go through the value mappings, and STATUS through underscore
		// matching. DESCRIPTION is HTML-escaped, with line breaks and value joins turned into
		// </br>. The two dates are one instant (14:22:05 at +0100 equals 13:22:05 at +0000), hence
		// the same milliseconds.
		assertEquals(asList("SHOP-1", "Pay;by card", "CRITICAL", "WORK_IN_PROGRESS", "CAT_FUNCTIONAL",
				"a &lt; b</br>c</br>d", "ann", 1489152125000L, "bob", 1489152125000L),
				asList(version.getReference(), version.getName(), version.getCriticality().name(), version.getStatus().name(), version.getCategory().getCode(),
						version.getDescription(), version.getCreatedBy(), version.getCreatedOn().getTime(), version.getLastModifiedBy(),
						version.getLastModifiedOn().getTime()));
	}

	@Test
	public void turnsJiraValuesIntoCustomFieldValues() {
		// Expected: PLAIN_TEXT joins with ";", CHECKBOX lower-cases, and DROPDOWN_LIST maps "yes"
		// to RISK_HIGH. RICH_TEXT joins with </br>. DATE_PICKER keeps the calendar date as written
		// rather than shifting it to UTC, TAG joins with "|", and NUMERIC keeps only the first
		// value.
		assertEquals(asList("a;b", "true", "RISK_HIGH", "a</br>b</br>c", "2017-04-01", "a|b", "12"),
				asList(cuf("PLAIN_TEXT", "a", "b"), cuf("CHECKBOX", "TRUE"), cuf("DROPDOWN_LIST", "yes"), cuf("RICH_TEXT", "a", "b\nc"),
						cuf("DATE_PICKER", "2017-04-01T00:00:00.000+0200"), cuf("TAG", "a", "b"), cuf("NUMERIC", "12", "13")));
	}

	@Test
	public void refusesJiraValuesThatMatchNothing() {
		// Each input matches nothing: "Blocker" and "Epic" have no mapping or constant, STATUS
		// gets no value at all, "2017-03-10" lacks the time part, and "RISK" is no custom field
		// code.
		for (ThrowingRunnable call : new ThrowingRunnable[] {() -> set(CRITICALITY, "Blocker"), () -> set(STATUS),
				() -> set(CATEGORY, "Epic"), () -> set(CREATED_ON, "2017-03-10"), () -> cuf("RISK", "High") }) {
			assertThrows(IllegalArgumentException.class, call);
		}
	}

	private List<FilterBinding> filters() {
		// Reloads from the service on every call, so assertions see stored state, not a cached
		// copy.
		return service.getConfigurationForProject(1L).getFilterBindings();
	}

	private String mappings(Long projectId) {
		// Renders each mapping as FIELD<-source, with " locked" appended where applicable, in
		// stored order.
		return service.getConfigurationForProject(projectId).getFieldMappings().stream()
				.map(mapping -> mapping.getSquashField() + "<-" + mapping.getJiraField() + (mapping.isLocked() ? " locked" : ""))
				.collect(Collectors.joining(", "));
	}

	private void set(BuiltinSquashField field, String... values) {
		helper.setBuiltinProperty(version, field, new JiraValue(values));
	}

	private String cuf(String code, String... values) {
		return helper.getCustomfieldValue(code, new JiraValue(values));
	}

	private static void assertRefused(String message, ThrowingRunnable call) {
		// Checks both the exception type and its exact message.
		assertEquals(message, assertThrows(PluginValidationException.class, call).getMessage());
	}
}
