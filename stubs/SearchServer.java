/*
 * Stand-in for the search server, not the real one: it answers the queries that LJSearch builds
 * from the documents of a tab-separated file, so that run(), search_compare and main can be tried.
 * Run: java stubs/SearchServer.java PORT stubs/docs.tsv
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SearchServer {

	static class Doc extends LinkedHashMap<String, String> {
	}

	static List<Doc> docs = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(args[1]));
		String[] names = lines.get(0).split("\t");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t", -1);
			Doc doc = new Doc();
			for (int i = 0; i < names.length; i++)
				doc.put(names[i], values[i]);
			docs.add(doc);
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
				InetAddress.getLoopbackAddress());
		while (true) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
						StandardCharsets.UTF_8));
				String start = in.readLine(), pageSize = in.readLine(), query = in.readLine();
				if (query == null)
					continue;
				List<Doc> res = query.startsWith("[Compare] ") ? compareQueries(query) : search(query);
				String json = res.stream().skip(Integer.parseInt(start))
						.limit(Integer.parseInt(pageSize)).map(SearchServer::json)
						.collect(Collectors.joining(",", "[", "]"));
				s.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The documents that query keeps, in its order: clauses joined by [jzor] are alternatives,
	 * the clauses of one alternative must all hold.
	 */
	static List<Doc> search(String query) {
		List<List<Predicate<Doc>>> alternatives = new ArrayList<>();
		List<Predicate<Doc>> clauses = new ArrayList<>();
		List<Consumer<List<Doc>>> order = new ArrayList<>();
		alternatives.add(clauses);
		String[] t = query.trim().split("\\s+");
		for (int i = 0; i < t.length; i++) {
			if (t[i].equals("[jzor]"))
				alternatives.add(clauses = new ArrayList<>());
			else if (t[i].equals("[CMD]"))
				clauses.add(d -> true);
			else if (t[i].equals("[FIELD]")) {
				String field = t[++i], op = t[++i];
				List<String> a = new ArrayList<>();
				while (i + 1 < t.length && !t[i + 1].startsWith("[") && !t[i + 1].startsWith("##"))
					a.add(t[++i]);
				clauses.add(d -> holds(d.getOrDefault(field, ""), op, a));
			} else if (t[i].equals("[sort]")) {
				String field = t[++i];
				if (field.equals("rever"))
					order.add(Collections::reverse);
				else {
					Comparator<Doc> by = (x, y) -> compare(x.getOrDefault(field, ""),
							y.getOrDefault(field, ""));
					Comparator<Doc> sort = t[++i].equals("desc") ? by.reversed() : by;
					order.add(l -> l.sort(sort));
				}
			}
		}
		List<Doc> res = docs.stream().filter(d -> alternatives.stream()
				.anyMatch(c -> !c.isEmpty() && c.stream().allMatch(p -> p.test(d))))
				.collect(Collectors.toList());
		order.forEach(o -> o.accept(res));
		return res;
	}

	static boolean holds(String v, String op, List<String> a) {
		switch (op) {
		case "[AND]":
			return a.stream().allMatch(v::contains);
		case "[OR]":
			return a.stream().anyMatch(v::contains);
		case "[NOT]":
			return a.stream().noneMatch(v::contains);
		case "[PREC]":
			return v.contains(String.join(" ", a));
		case "[PREF]":
			return v.startsWith(a.get(0));
		case "[FUZZY]":
			return a.stream().anyMatch(w -> v.toLowerCase().contains(w.toLowerCase()));
		case "[NEAR]":
			return near(v, a.get(0), a.get(1), Integer.parseInt(a.get(2)));
		case "[RANGE]":
			return compare(v, a.get(0)) >= 0 && compare(v, a.get(1)) <= 0;
		case "[MIN]":
			return compare(v, a.get(0)) >= 0;
		case "[MAX]":
			return compare(v, a.get(0)) <= 0;
		case "[complex]":
			int dis = a.size() > 2 ? Integer.parseInt(a.get(2)) : Integer.MAX_VALUE;
			for (String w1 : a.get(0).split("\\|\\|"))
				for (String w2 : a.get(1).split("\\|\\|"))
					if (near(v, w1, w2, dis))
						return true;
			return false;
		default:
			return false;
		}
	}

	/** Whether v holds w1 and w2 with at most dis characters between them. */
	static boolean near(String v, String w1, String w2, int dis) {
		for (int i = v.indexOf(w1); i >= 0; i = v.indexOf(w1, i + 1))
			for (int j = v.indexOf(w2); j >= 0; j = v.indexOf(w2, j + 1))
				if ((j >= i ? j - i - w1.length() : i - j - w2.length()) <= dis)
					return true;
		return false;
	}

	/** Numbers compare as numbers, other values as text, so that the dates compare too. */
	static int compare(String x, String y) {
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareTo(y);
		}
	}

	/**
	 * [Compare] f [between] Q1 [with] Q2: for each value of f among the documents that Q1 or Q2
	 * keeps, how many documents of each side have it.
	 */
	static List<Doc> compareQueries(String query) {
		String f = query.split(" ")[1];
		int between = query.indexOf(" [between] "), with = query.indexOf(" [with] ");
		List<Doc> one = search(query.substring(between + 11, with)),
				two = search(query.substring(with + 8));
		List<Doc> res = new ArrayList<>();
		for (Doc d : docs) {
			String v = d.getOrDefault(f, "");
			if ((one.contains(d) || two.contains(d)) && res.stream().noneMatch(r -> r.get(f).equals(v))) {
				Doc r = new Doc();
				r.put(f, v);
				r.put("between", count(one, f, v));
				r.put("with", count(two, f, v));
				res.add(r);
			}
		}
		return res;
	}

	static String count(List<Doc> side, String f, String v) {
		return "" + side.stream().filter(d -> d.getOrDefault(f, "").equals(v)).count();
	}

	static String json(Doc doc) {
		return doc.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
				.collect(Collectors.joining(",", "{", "}"));
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
