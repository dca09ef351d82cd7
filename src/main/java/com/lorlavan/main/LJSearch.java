package com.lorlavan.main;

import com.lorlavan.util.CLibrarySearchClient;
import com.lorlavan.util.LJSearchClient;
import com.lorlavan.util.ReadConfigUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LJSearch {

	private static int start = 0;
	private static int pageSize = 20;
	private static String hostIP = null;
	private static int hostPort = 0;
    static {    
        // Fields are read in order. If one fails to parse, the fields before it keep their new
        // values and the rest keep their defaults (start 0, pageSize 20, hostIP null, hostPort 0).
        try {
            //读取配置文件    
            start = Integer.parseInt(ReadConfigUtil.getValue("start"));
            pageSize = Integer.parseInt(ReadConfigUtil.getValue("pageSize"));
            hostIP = ReadConfigUtil.getValue("hostIP");
            hostPort = Integer.parseInt(ReadConfigUtil.getValue("hostPort"));
        } catch (Exception e) {
            System.out.println("system.properties contains error");
        }
    }
    
	public LJSearch(){
		
	}
	/**
	 * These assign the static fields, so every LJSearch instance, including ones created earlier,
	 * uses the values from the latest constructor call or setter.
	 */
	public LJSearch(int start, int pageSize, String hostIP, int hostPort){
		LJSearch.start = start;
		LJSearch.pageSize = pageSize;
		LJSearch.hostIP = hostIP;
		LJSearch.hostPort = hostPort;
	}
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		LJSearch.start = start;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		LJSearch.pageSize = pageSize;
	}

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		LJSearch.hostIP = hostIP;
	}

	public int getHostPort() {
		return hostPort;
	}

	public void setHostPort(int hostPort) {
		LJSearch.hostPort = hostPort;
	}

	/* 查询语句 */
	public String query = null;

	/* 排序语句 */
	public String sortQuery = "";

	/* 受保护的字段的名字 */
	private List<String> protectedwords = Arrays.asList("country", "area",
			"people", "location", "organization", "keywords", "author",
			"media", "sentiment", "summary");

	/**
	 * 设置情感倾向优先，情感倾向与搜索关键词绑定
	 */
	public void set_sentiment(boolean isOpt) {
		if (isOpt)
			sortQuery += " ##正面JZSearch##";
		else
			sortQuery += " ##负面JZSearch##";

	}

	/**
	 * 设置返回结果的排序方式
	 * 
	 * @param attr
	 *            字段的名字
	 * @param notReverse
	 *            是否不逆序
	 */
	public void set_sort(String attr, boolean notReverse) {
		// The doc_id check ignores case and surrounding spaces. doc_id adds " [sort] rever" to
		// query only when notReverse is false. Other fields go to sortQuery: true adds " desc" and
		// false adds " asce".
		if (attr.trim().toLowerCase().equals("doc_id")) {
			query += notReverse ? "" : " [sort] rever";
		} else
			sortQuery += " [sort] " + attr + (notReverse ? " desc" : " asce");
	}

	/**
	 * 设置是否返回已删除的数据
	 * 
	 * @param isShow
	 */
	public void set_showDeleted(boolean isShow) {
		if (isShow)
			sortQuery += " [deleted] on";
		else
			sortQuery += " [deleted] off";
	}

	/**
	 * 设置聚类阈值
	 * 
	 * @param num
	 *            阈值数量
	 * @param fieldnames
	 *            用于聚类的字段名
	 */
	public void set_cluster(int num, String... fieldnames) {
		query += " [CLUSTER]";
		for (String fieldname : fieldnames) {
			query += " " + fieldname;
			// An unlisted field name only prints a warning; it is still appended.
			if (!protectedwords.contains(fieldname))
				System.err.println("非法字段名！");
		}
		sortQuery += " [count] " + num;
	}

	/**
	 * 设置分组优先
	 * 
	 * @param fieldnames
	 *            分组的字段名
	 */
	public void set_groupby(String... fieldnames) {
		sortQuery += " [groupby]";
		for (String fieldname : fieldnames) {
			sortQuery += " " + fieldname;
		}
	}

	/**
	 * 设置唯一性
	 * 
	 * @param key
	 *            唯一性对应的字段名
	 */
	public void set_unique(String key) {
		sortQuery += " [unique] " + key;
	}

	/* 查询语句 */
	/**
	 * 非条件搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param words
	 *            词汇
	 */
	public void search_not(String attr, String... words) {
		query = "[FIELD] " + attr + " [NOT]";
		for (int i = 0; i < words.length; i++) {
			query += " " + words[i];
		}
	}

	/**
	 * 与搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param words
	 *            词汇
	 */
	public void search_and(String attr, String... words) {
		query = "[FIELD] " + attr + " [AND]";
		for (int i = 0; i < words.length; i++) {
			query += " " + words[i];
		}
	}

	/**
	 * 或搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param words
	 *            词汇
	 */
	public void search_or(String attr, String... words) {
		query = "[FIELD] " + attr + " [OR]";
		for (int i = 0; i < words.length; i++) {
			query += " " + words[i];
		}
	}

	/**
	 * 邻近搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param value1
	 *            单词
	 * @param value2
	 *            单词
	 * @param dis
	 *            距离值
	 */
	public void search_near(String attr, String value1, String value2, int dis) {
		query = "[FIELD] " + attr + " [NEAR] " + value1 + " " + value2 + " " + dis;
	}

	/**
	 * 模糊搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param words
	 *            词汇
	 */
	public void search_fuzzy(String attr, String... words) {
		query = "[FIELD] " + attr + " [FUZZY]";
		for (int i = 0; i < words.length; i++) {
			query += " " + words[i];
		}
	}

	/**
	 * 区间搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param v1
	 *            区间左端
	 * @param v2
	 *            区间右端
	 */
	public void search_range(String attr, String v1, String v2) {
		// An invalid bound only prints a warning; the query is still built.
		if (!isNumOrDate(v1))
			System.err.println("非法的参数！");
		if (!isNumOrDate(v2))
			System.err.println("非法的参数！");
		query = "[FIELD] " + attr + " [RANGE] " + v1 + " " + v2;
	}

	/**
	 * 取最小值搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param v1
	 *            值
	 */
	public void search_min(String attr, String v1) {
		if (!isNumOrDate(v1))
			System.err.println("非法的参数！");
		query = "[FIELD] " + attr + " [MIN] " + v1;
	}

	/**
	 * 取最大值搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param v1
	 *            值
	 */
	public void search_max(String attr, String v1) {
		if (!isNumOrDate(v1))
			System.err.println("非法的参数！");
		query = "[FIELD] " + attr + " [MAX] " + v1;
	}

	/**
	 * 前缀搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param v1
	 */
	public void search_prefix(String attr, String v1) {
		query = "[FIELD] " + attr + " [PREF] " + v1;
	}

	/**
	 * 精确搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param words
	 *            词汇
	 */
	public void search_precision(String attr, String... words) {
		query = "[FIELD] " + attr + " [PREC]";
		for (int i = 0; i < words.length; i++) {
			query += " " + words[i];
		}
	}

	/**
	 * 复杂搜索
	 * 
	 * @param attr1
	 *            字段名
	 * @param word1
	 *            多个词汇的集合
	 * @param word2
	 *            多个词汇的集合
	 */
	public void search_complex(String attr1, Collection word1, Collection word2) {
		query = "[FIELD] " + attr1 + " [complex] ";
		// Each collection needs at least one element. Each cut drops the last two characters, so
		// an empty collection removes text already in query. Example: ["a","b"] and ["c"] on field
		// t give "[FIELD] t [complex] a||b c".
		Iterator itr1 = word1.iterator(), itr2 = word2.iterator();
		while (itr1.hasNext())
			query += itr1.next() + "||";
		query = query.substring(0, query.length() - 2);
		query += " ";
		while (itr2.hasNext())
			query += itr2.next() + "||";
		query = query.substring(0, query.length() - 2);
	}

	/**
	 * 复杂的邻近搜索
	 * 
	 * @param attr1
	 *            字段名
	 * @param word1
	 *            多个词汇的集合
	 * @param word2
	 *            多个词汇的集合
	 * @param dis
	 *            两集合中任一单词间的距离
	 */
	public void search_complex(String attr1, Collection word1,
			Collection word2, int dis) {
		query = "[FIELD] " + attr1 + " [complex] ";
		Iterator itr1 = word1.iterator(), itr2 = word2.iterator();
		while (itr1.hasNext())
			query += itr1.next() + "||";
		query = query.substring(0, query.length() - 2);
		query += " ";
		while (itr2.hasNext())
			query += itr2.next() + "||";
		query = query.substring(0, query.length() - 2);
		query += " " + dis;
	}

	/**
	 * 取全部
	 */
	public void search_all() {
		query = "[CMD] listall";
	}

	/**
	 * 比较搜索
	 * 
	 * @param attr
	 *            字段名
	 * @param cmd1
	 *            查询对象
	 * @param cmd2
	 *            查询对象
	 * @return 比较结果
	 */
	public String search_compare(String attr, LJSearch cmd1, LJSearch cmd2) {
		if (!protectedwords.contains(attr))
			System.err.println("非法的字段名");
		query = "[Compare] " + attr + " [between] " + cmd1.getQuery()
				+ " [with] " + cmd2.getQuery();
		// Unlike run, this sends the query at once and returns the raw result string.
		return CLibrarySearchClient.Instance.jzsearch_query_client(query,
				start, pageSize, hostIP, hostPort);
	}

	/**
	 * 合并搜索OR 第一个搜索中加入第二个到第N个搜索项
	 * 
	 * @param cmds
	 *            查询对象 两个或多个查询对象
	 */
	public void search_jzor(LJSearch... cmds) {
		for (int i = 0; i < cmds.length; i++) {
			// LJSearch does not override equals, so this skips only this same object. Each
			// appended query also carries the other object's sortQuery.
			if (!cmds[i].equals(this))
				this.query = this.query + " [jzor] " + cmds[i].getQuery();
		}
	}

	/**
	 * 复合search
	 * 
	 * @param cmd1
	 *            第一个查询对象
	 * @param cmd2
	 *            第二个查询对象
	 */
	public void search_combine(LJSearch cmd1, LJSearch cmd2) {
		// Each operand's getQuery already includes its own sortQuery. This object's sortQuery is
		// added again when getQuery is called.
		query = cmd1.getQuery() + " " + cmd2.getQuery();
	}

	/**
	 * 执行查询返回结果
	 * 
	 * @return 查询结果列表
	 */
	public List<Map<String, String>> run() {
		return LJSearchClient.search(getQuery(), start, pageSize, hostIP, hostPort);
	}

	/**
	 * 得到查询语句
	 * 
	 * @return query String
	 */
	public String getQuery() {
		// query starts as null and every search_* method replaces it. So call a search_* method
		// first, then set_sort on doc_id, set_cluster or search_jzor, because those append to
		// query.
		return query + sortQuery;
	}

	/**
	 * 判断是否是数字或是时间
	 */
	public static boolean isNumOrDate(String in) {
		boolean res = false;
		try {
			// This accepts anything Double.parseDouble accepts, including "NaN" and "Infinity".
			Double.parseDouble(in);
			res = true;
		} catch (Exception e) {
			res = false;
		}
		// The pattern is four digits, slash, two digits, slash, two digits, underscore, then three
		// two-digit groups separated by colons. A null input gets past the catch and throws here.
		if (in.trim().matches("\\d{4}/\\d{2}/\\d{2}_\\d{2}:\\d{2}:\\d{2}"))
			res = true;
		return res;
	}

	public static void main(String[] args) {
		LJSearch lj = new LJSearch();
		lj.search_all();
		System.out.println(lj.run());
	}

}
