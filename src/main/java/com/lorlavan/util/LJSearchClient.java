package com.lorlavan.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Runs a query through the native client and reads its answer.
 */
public class LJSearchClient {

	/**
	 * @return the hits of query, read from the server's JSON array of objects
	 */
	public static List<Map<String, String>> search(String query, int start, int pageSize,
			String hostIP, int hostPort) {
		String res = CLibrarySearchClient.Instance.jzsearch_query_client(query, start, pageSize,
				hostIP, hostPort);
		return new Gson().fromJson(res, new TypeToken<List<Map<String, String>>>() {
		}.getType());
	}
}
