/*
 * Checks LJSearch in three ways: by the query text its search and set methods leave in getQuery(),
 * by the connection settings it reads through ReadConfigUtil, and by what run(), search_compare
 * and main bring back from a server at those settings. JUnit 4 makes a new LJSearchTest for every
 * test method, so each test starts with a fresh lj. Tests that change its start or page size
 * restore them in a finally block. The server-backed tests expect fixed ids, titles and counts, so
 * they pass only against data that holds them.
 */
package com.lorlavan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlavan.util.ReadConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * run(), search_compare and main need the stand-in server: the README's test command starts it.
 */
public class LJSearchTest {

	private LJSearch lj = new LJSearch();

	@Test
	public void wordSearchesGiveTheirClause() {
		// Each search_ call replaces the whole query, since every assertion shows only the latest
		// clause. Words follow the operator, separated by spaces, and search_near ends with the
		// distance.
		lj.search_and("title", "a", "b");
		assertEquals("[FIELD] title [AND] a b", lj.getQuery());
		lj.search_or("title", "a", "b");
		assertEquals("[FIELD] title [OR] a b", lj.getQuery());
		lj.search_not("title", "a");
		assertEquals("[FIELD] title [NOT] a", lj.getQuery());
		lj.search_fuzzy("title", "a");
		assertEquals("[FIELD] title [FUZZY] a", lj.getQuery());
		lj.search_precision("title", "a", "b");
		assertEquals("[FIELD] title [PREC] a b", lj.getQuery());
		lj.search_prefix("title", "a");
		assertEquals("[FIELD] title [PREF] a", lj.getQuery());
		lj.search_near("title", "a", "b", 3);
		assertEquals("[FIELD] title [NEAR] a b 3", lj.getQuery());
	}

	@Test
	public void boundSearchesTakeNumbersAndDates() {
		lj.search_range("time", "2019/01/01_00:00:00", "2020/01/01_00:00:00");
		assertEquals("[FIELD] time [RANGE] 2019/01/01_00:00:00 2020/01/01_00:00:00", lj.getQuery());
		lj.search_min("doc_id", "2");
		assertEquals("[FIELD] doc_id [MIN] 2", lj.getQuery());
		lj.search_max("doc_id", "2.5");
		assertEquals("[FIELD] doc_id [MAX] 2.5", lj.getQuery());
		// A signed decimal passes, and so does a yyyy/MM/dd_HH:mm:ss date with spaces around it; a
		// dashed date is rejected.
		assertTrue(LJSearch.isNumOrDate("-2.5"));
		assertTrue(LJSearch.isNumOrDate(" 2019/01/01_00:00:00 "));
		assertFalse(LJSearch.isNumOrDate("2019-01-01"));
	}

	@Test
	public void complexJoinsEachSet() {
		// The words of each list are joined with "||", the lists are separated by a space, and the
		// four-argument form adds the distance.
		lj.search_complex("t", Arrays.asList("a", "b"), Arrays.asList("c"));
		assertEquals("[FIELD] t [complex] a||b c", lj.getQuery());
		lj.search_complex("t", Arrays.asList("a", "b"), Arrays.asList("c"), 5);
		assertEquals("[FIELD] t [complex] a||b c 5", lj.getQuery());
	}

	@Test
	public void modifiersFollowTheSearch() {
		lj.search_and("title", "a");
		// Set calls add to the query after the search clause. A doc_id sort with true gives
		// "[sort] rever", while " DOC_ID " with false adds nothing to the expected text. Time
		// sorts give desc for true and asce for false, and the sentiment flags give the two
		// markers.
		lj.set_sort("doc_id", true);
		lj.set_sort(" DOC_ID ", false);
		lj.set_sort("time", true);
		lj.set_sort("time", false);
		lj.set_sentiment(true);
		lj.set_sentiment(false);
		lj.set_showDeleted(true);
		lj.set_showDeleted(false);
		lj.set_cluster(3, "author", "country");
		lj.set_groupby("author", "country");
		lj.set_unique("title");
		assertEquals("[FIELD] title [AND] a [sort] rever [CLUSTER] author country"
				+ " [sort] time desc [sort] time asce ##正面JZSearch## ##负面JZSearch##"
				+ " [deleted] on [deleted] off [count] 3 [groupby] author country [unique] title",
				lj.getQuery());
	}

	@Test
	public void joiningQueries() {
		LJSearch a = new LJSearch(), b = new LJSearch();
		a.search_and("title", "x");
		b.search_or("author", "y");
		b.set_unique("title");
		// search_combine puts both queries into lj, joined by a space, with b's modifiers kept.
		lj.search_combine(a, b);
		assertEquals("[FIELD] title [AND] x [FIELD] author [OR] y [unique] title", lj.getQuery());
		// a is both the target and the first argument here, so its query becomes a's old text,
		// "[jzor]", then b's.
		a.search_jzor(a, b);
		assertEquals("[FIELD] title [AND] x [jzor] [FIELD] author [OR] y [unique] title", a.getQuery());
	}

	@Test
	public void settingsComeFromSystemProperties() {
		// These values are the ones in system.properties on the test classpath, and an absent key
		// reads as null.
		assertEquals(0, lj.getStart());
		assertEquals(20, lj.getPageSize());
		assertEquals("127.0.0.1", lj.getHostIP());
		assertEquals(17817, lj.getHostPort());
		assertNull(ReadConfigUtil.getValue("missing"));
	}

	@Test
	public void mainListsEveryDocument() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The printed list holds Chinese, so output goes to a UTF-8 buffer. The finally block puts
		// System.out back even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			LJSearch.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String list = printed.toString("UTF-8");
		assertTrue(list.startsWith("[{doc_id=1, title=Search basics, content=全文检索"));
		for (int id = 2; id <= 6; id++)
			assertTrue(list.contains("{doc_id=" + id + ", "));
	}

	@Test
	public void runReturnsTheSortedHitsPageByPage() {
		lj.search_and("content", "检索");
		lj.set_sort("time", true);
		List<Map<String, String>> hits = lj.run();
		// A time sort with true orders the hits 4, 2, 1. Start 1 with page size 1 then skips one
		// hit and keeps one, giving "2".
		assertEquals(Arrays.asList("4", "2", "1"), ids(hits));
		assertEquals("检索系统设计", hits.get(1).get("title"));
		lj.setStart(1);
		lj.setPageSize(1);
		try {
			assertEquals(Arrays.asList("2"), ids(lj.run()));
		} finally {
			lj.setStart(0);
			lj.setPageSize(20);
		}
	}

	@Test
	public void compareCountsBothQueries() {
		LJSearch a = new LJSearch(), b = new LJSearch();
		a.search_and("content", "检索");
		b.search_prefix("title", "检索");
		// search_compare returns the server's JSON text unparsed: one object per country, with
		// "between" counting a's hits and "with" counting b's.
		assertEquals("[{\"country\":\"中国\",\"between\":\"2\",\"with\":\"1\"},"
				+ "{\"country\":\"Sweden\",\"between\":\"1\",\"with\":\"0\"}]",
				lj.search_compare("country", a, b));
	}

	private static List<String> ids(List<Map<String, String>> hits) {
		return hits.stream().map(h -> h.get("doc_id")).collect(Collectors.toList());
	}
}
