package sellerio.common.network.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The request line and headers of the HTTP connection: query parameters whose values hold
 * encoded separators, the values of a header the request does not carry, and a header given twice.
 */
class HttpRequestHeaderTest {

	@Test
	void encodedAmpersandStaysInsideTheValue() {
		HttpRequestHeader req = new HttpRequestHeader("GET /socket?name=Smith%26Sons&city=Oslo HTTP/1.1");
		assertEquals("Smith&Sons", req.getParameter("name"));
		assertEquals("Oslo", req.getParameter("city"));
	}

	@Test
	void missingHeaderHasNoValues() {
		HttpRequestHeader req = new HttpRequestHeader("GET /socket HTTP/1.1");
		req.addHeader("Content-Length: 12");
		assertFalse(req.getHeaderValues("Cookie").hasMoreElements());
		assertEquals("12", req.getHeaderValues("content-length").nextElement());
	}

	@Test
	void headerGivenTwiceIsWrittenWithBothValues() {
		HttpRequestHeader req = new HttpRequestHeader("GET /socket HTTP/1.1");
		req.addHeader("Cookie: a=1");
		req.addHeader("Cookie: b=2");
		assertEquals("GET /socket HTTP/1.1\r\nCookie: a=1\r\nCookie: b=2\r\n", req.getHeader());
		assertEquals("Cookie", req.getHeaderNames().nextElement());
	}
}
