/*
 * Runs the web app in an embedded Jetty server on a free port once per class and gives each test a
 * fresh HtmlUnit client that loads the root page. The tests then read, fill and click elements by
 * id. Helpers turn the "entities" table into lists of cell text, and column positions come from
 * the property list of a TestEntity rather than fixed numbers. Because saves, adds and deletes
 * change data that later tests see, each test reads its expected values from the page before
 * acting, instead of assuming fixed contents.
 */
package mcc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.htmlunit.html.Keyboard;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the page in an embedded Jetty, as a user's browser would; the entity list is shared by all tests. */
public class PageTest {

	/**
	 * Column indexes are positions in this list, and the first test checks that it equals the
	 * header row; if a name were missing, indexOf would give -1 and row.get(-1) would throw.
	 */
	private static final List<String> NAMES = new TestEntity().getPropertyList();
	private static final int STRING = NAMES.indexOf("stringValue");
	private static final int DOUBLE = NAMES.indexOf("doubleValue");
	private static final int INT = NAMES.indexOf("intValue");
	/**
	 * The key-handling test attaches a handler to this logger to capture the first word of each
	 * message the backing bean logs.
	 */
	private static final Logger BEAN_LOG = Logger.getLogger(TestBackingBean.class.getName());

	private static Server server;
	private static String url;
	private WebClient browser;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the operating system pick a free port, and the actual port is read back from
		// the first connector to build the base URL.
		server = new Server(0);
		final WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web app resolve classes through the test class loader
		// before its own.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void openBrowser() {
		// A new client per test keeps cookies and session state from carrying over between tests.
		this.browser = new WebClient();
	}

	@After
	public void closeBrowser() {
		this.browser.close();
	}

	private HtmlPage open() throws Exception {
		return this.browser.getPage(url);
	}

	/**
	 * Reads from the page the window holds now, which is needed after key presses that submit the
	 * form and replace the page without returning it.
	 */
	private HtmlElement current(final String id) {
		return ((HtmlPage)this.browser.getCurrentWindow().getEnclosedPage()).getHtmlElementById(id);
	}

	private static String text(final HtmlPage page, final String id) {
		return page.getHtmlElementById(id).asNormalizedText();
	}

	private static String value(final HtmlPage page, final String id) {
		return page.<HtmlInput>getHtmlElementById(id).getValue();
	}

	private static void set(final HtmlPage page, final String id, final String value) {
		page.<HtmlInput>getHtmlElementById(id).setValue(value);
	}

	private static String selected(final HtmlPage page, final String id) {
		// Takes the value attribute of the first selected option; this throws if nothing is
		// selected.
		return page.<HtmlSelect>getHtmlElementById(id).getSelectedOptions().get(0).getValueAttribute();
	}

	private static HtmlPage click(final HtmlPage page, final String id) throws Exception {
		return page.getHtmlElementById(id).click();
	}

	/** Clicks the link of that text in the entity table's row (row 0 is the header). */
	private static HtmlPage click(final HtmlPage page, final int row, final String link) throws Exception {
		// findFirst().get() throws if the row has no link whose text is exactly that string.
		return page.<HtmlTable>getHtmlElementById("entities").getRow(row).getElementsByTagName("a").stream()
				.filter(a -> a.asNormalizedText().equals(link)).findFirst().get().click();
	}

	/** The entity table's cells, a list a row, the header first. */
	private static List<List<String>> rows(final HtmlPage page) {
		return page.<HtmlTable>getHtmlElementById("entities").getRows().stream().map(row -> row.getCells().stream()
				.map(cell -> cell.asNormalizedText()).collect(Collectors.toList())).collect(Collectors.toList());
	}

	private static List<String> column(final HtmlPage page, final int index) {
		// skip(1) drops the header, so for example column(page, INT) gives the int cell of each
		// entity in table order.
		return rows(page).stream().skip(1).map(row -> row.get(index)).collect(Collectors.toList());
	}

	@Test
	public void tableListsEveryEntityWithEveryPropertyAndTheSum() throws Exception {
		final HtmlPage page = open();
		final List<List<String>> rows = rows(page);
		assertEquals(NAMES, rows.get(0));
		// A new bean is expected to report as many entities as the page shows.
		assertEquals(new TestBackingBean().getAllEntities().size(), rows.size() - 1);
		// The ints are summed in a long so the total cannot overflow, then compared as a decimal
		// string with the sum shown on the page.
		long sum = 0;
		for (final List<String> row : rows.subList(1, rows.size())) {
			assertTrue(row.get(NAMES.indexOf("booleanValue")).matches("true|false"));
			sum += Integer.parseInt(row.get(INT));
		}
		assertEquals(String.valueOf(sum), text(page, "list:sum"));
	}

	@Test
	public void filterListsTheEntitiesStartingWithItInAnyCaseAndBlankListsAll() throws Exception {
		HtmlPage page = open();
		final List<String> all = column(page, STRING);
		final String sum = text(page, "list:sum");
		set(page, "list:filter", "aB");
		page = click(page, "list:applyFilter");
		// The mixed-case filter "aB" against an upper-cased prefix checks case-insensitive
		// matching; the next line ensures the filter actually hid some rows.
		final List<String> shown = all.stream().filter(s -> s.toUpperCase().startsWith("AB")).collect(Collectors.toList());
		assertTrue(shown.size() < all.size());
		assertEquals(shown, column(page, STRING));
		// The sum stays that of all entities, not of the filtered ones.
		assertEquals(sum, text(page, "list:sum"));
		set(page, "list:filter", " ");
		assertEquals(all, column(click(page, "list:applyFilter"), STRING));
	}

	@Test
	public void selectShowsTheEntityInTheDetailForm() throws Exception {
		final HtmlPage page = open();
		// Row 2 is the second entity; values are compared as strings, so the form must format
		// numbers as the table does.
		final List<String> row = rows(page).get(2);
		final HtmlPage selected = click(page, 2, "select");
		assertEquals(row.get(STRING), value(selected, "detail:stringValue"));
		assertEquals(row.get(INT), value(selected, "detail:intValue"));
		assertEquals(row.get(DOUBLE), value(selected, "detail:doubleValue"));
	}

	@Test
	public void saveStoresTheEditedValuesAndClearsChanged() throws Exception {
		HtmlPage page = open();
		// Row 0 is the header, so size() - 1 is the index of the last entity.
		page = click(page, rows(page).size() - 1, "select");
		set(page, "detail:stringValue", "saved");
		set(page, "detail:intValue", "42");
		set(page, "detail:doubleValue", "1.5");
		set(page, "detail:dateValue", "2020-02-03");
		final HtmlCheckBoxInput booleanValue = page.getHtmlElementById("detail:booleanValue");
		final boolean newBoolean = !booleanValue.isChecked();
		booleanValue.setChecked(newBoolean);
		page.<HtmlSelect>getHtmlElementById("detail:testPeriod").setSelectedAttribute("SESSION", true);
		page.<HtmlCheckBoxInput>getHtmlElementById("detail:changed").setChecked(true);
		page = click(page, "detail:save");
		// The saved row is found by its double 1.5, and +1 turns the data index into a table row
		// index; if no row showed "1.5", indexOf would give -1 and the header row would be picked,
		// failing the checks below.
		final List<String> row = rows(page).get(column(page, DOUBLE).indexOf("1.5") + 1);
		// Relies on the string and boolean properties being the first two columns.
		assertEquals(Arrays.asList("saved", String.valueOf(newBoolean)), row.subList(0, 2));
		assertEquals("42", row.get(INT));
		// Only the trailing year is checked, which leaves the table's date format open.
		assertTrue(row.get(NAMES.indexOf("dateValue")).endsWith("2020"));
		assertEquals("SESSION", selected(page, "detail:testPeriod"));
		assertFalse(page.<HtmlCheckBoxInput>getHtmlElementById("detail:changed").isChecked());
	}

	@Test
	public void aWrongEntryIsRefusedAndChangesNothing() throws Exception {
		HtmlPage page = open();
		final List<String> before = column(page, STRING);
		page = click(page, 1, "select");
		set(page, "detail:stringValue", "refused");
		set(page, "detail:intValue", "abc");
		page = click(page, "detail:save");
		assertTrue(text(page, "messages").contains("'abc'"));
		assertEquals(before, column(page, STRING));
	}

	@Test
	public void newAppendsAnEntityAndSelectsIt() throws Exception {
		HtmlPage page = open();
		final int count = rows(page).size();
		page = click(page, "list:new");
		final List<List<String>> rows = rows(page);
		assertEquals(count + 1, rows.size());
		// Row index count is the new last row, because count included the header; the detail form
		// showing its double shows it was selected.
		assertEquals(rows.get(count).get(DOUBLE), value(page, "detail:doubleValue"));
	}

	@Test
	public void deleteOfTheSelectedEntityRemovesItsRowAndTheDetailForm() throws Exception {
		HtmlPage page = click(open(), 1, "select");
		final String deleted = rows(page).get(1).get(DOUBLE);
		page = click(page, 1, "delete");
		assertFalse(column(page, DOUBLE).contains(deleted));
		// The detail form is gone once nothing is selected; (?s) lets \s+ match the line break
		// between the two summary texts.
		assertNull(page.getElementById("detail"));
		assertTrue(text(page, "messages").matches("(?s)MyInfoSummary\\s+MySummary"));
	}

	@Test
	public void deleteOfAnotherEntityKeepsTheSelection() throws Exception {
		HtmlPage page = click(open(), 1, "select");
		final String selected = value(page, "detail:doubleValue");
		final String deleted = rows(page).get(2).get(DOUBLE);
		page = click(page, 2, "delete");
		assertFalse(column(page, DOUBLE).contains(deleted));
		// The detail form still shows the double of the entity selected before the delete.
		assertEquals(selected, value(page, "detail:doubleValue"));
	}

	@Test
	public void inputsComeBackAfterSubmitAndABadDateIsRefused() throws Exception {
		HtmlPage page = open();
		final List<String> inputs = Arrays.asList("inputs:input1", "inputs:input2", "inputs:input3");
		final List<String> chosen = new ArrayList<String>();
		for (final String input : inputs) {
			final HtmlSelect select = page.getHtmlElementById(input);
			final HtmlOption last = select.getOption(select.getOptionSize() - 1);
			select.setSelectedAttribute(last, true);
			// The chosen values are recorded to check that the submitted page shows the same
			// selections.
			chosen.add(last.getValueAttribute());
		}
		set(page, "inputs:date", "2024-05-06");
		final HtmlPage submitted = click(page, "inputs:submit");
		assertEquals(chosen, inputs.stream().map(input -> selected(submitted, input)).collect(Collectors.toList()));
		assertEquals("2024-05-06", value(submitted, "inputs:date"));
		set(submitted, "inputs:date", "tomorrow");
		// An unparseable date is refused with a message that quotes the input.
		assertTrue(text(click(submitted, "inputs:submit"), "messages").contains("'tomorrow'"));
	}

	@Test
	public void enterEscapeControlGAndSubmitEachLogTheirHandler() throws Exception {
		final List<String> logged = new ArrayList<String>();
		final Handler handler = new ConsoleHandler() {
			@Override
			public void publish(final LogRecord record) {
				// Keeps only the first word of each message, which the assertion below compares
				// with handler names.
				logged.add(record.getMessage().split(" ")[0]);
			}
		};
		BEAN_LOG.addHandler(handler);
		try {
			// HtmlUnit's '\n' always clicks the form's first submit button, whatever the page's script does
			open().getHtmlElementById("inputs:date").type(KeyboardEvent.DOM_VK_RETURN);
			// current() is needed because typing Enter may have replaced the page.
			current("inputs:date").type(KeyboardEvent.DOM_VK_ESCAPE);
			final Keyboard controlG = new Keyboard();
			// Control stays pressed while 'g' is typed, and the whole sequence is then typed into
			// the field.
			controlG.press(KeyboardEvent.DOM_VK_CONTROL);
			controlG.type('g');
			current("inputs:date").type(controlG);
			current("inputs:submit").click();
			// The order shows that each action logged exactly one handler, in sequence.
			assertEquals(Arrays.asList("processEnter", "processEscape", "processControlG", "processSubmit"), logged);
		}
		finally {
			// Removing the handler in finally keeps a failed assertion from leaving it on the
			// static logger for later tests.
			BEAN_LOG.removeHandler(handler);
		}
	}
}
