package com.lorlavan.util;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Collections;

/**
 * The search server's native client library (libsearchclient.so), bound through JNA. Strings
 * cross as UTF-8, since queries carry Chinese.
 */
public interface CLibrarySearchClient extends Library {

	CLibrarySearchClient Instance = Native.load("searchclient", CLibrarySearchClient.class,
			Collections.singletonMap(Library.OPTION_STRING_ENCODING, "UTF-8"));

	/**
	 * Sends query to the server at hostIP:hostPort.
	 * 
	 * @return the server's answer, or null when it cannot be reached
	 */
	String jzsearch_query_client(String query, int start, int pageSize, String hostIP, int hostPort);
}
