/* Stand-in for the search server's native client library (libsearchclient.so), not the real one:
 * it sends a query to the stand-in server stubs/SearchServer.java over TCP and returns its answer. */
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/socket.h>
#include <unistd.h>

static char *answer;

/* Sends start, pageSize and query on three lines and returns the whole answer, or NULL when
 * hostIP:hostPort cannot be reached. The answer stays valid until the next call. */
char *jzsearch_query_client(const char *query, int start, int pageSize, const char *hostIP, int hostPort)
{
	struct addrinfo hints = {0}, *ai;
	char port[16], buf[4096];
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof port, "%d", hostPort);
	if (getaddrinfo(hostIP, port, &hints, &ai) != 0)
		return NULL;
	int fd = socket(ai->ai_family, SOCK_STREAM, 0);
	int connected = fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0;
	freeaddrinfo(ai);
	if (!connected) {
		if (fd >= 0)
			close(fd);
		return NULL;
	}
	dprintf(fd, "%d\n%d\n%s\n", start, pageSize, query);
	free(answer);
	size_t len;
	ssize_t n;
	FILE *out = open_memstream(&answer, &len);
	while ((n = read(fd, buf, sizeof buf)) > 0)
		fwrite(buf, 1, n, out);
	fclose(out);
	close(fd);
	return answer;
}
