/*
 * Checks how getQueryWithParameters puts parameter values into a SOQL query: a string value is
 * quoted, and a timestamp is written in UTC.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.sql.Types;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** A SOQL query with its parameter values put in. */
class SalesForceQueryFileInfoTest {

	@Test
	void valueThatContainsTheMarkerIsPutInOnce() {
		// The value itself contains a colon and a name, so it looks like a marker again after
		// being put in. Wrapping the call in assertTimeoutPreemptively turns an endless
		// substitution into a failure instead of a hung build.
		QueryInParam ref = new QueryInParam(new int[] { 0 }, "ref", "Ref", false, null, null, Types.VARCHAR, null,
				null, "order:ref1");
		SalesForceQueryFileInfo info = new SalesForceQueryFileInfo("user", "secret",
				"SELECT Id FROM Account WHERE Ref__c = :ref", new QueryInParamSet(new QueryInParam[] { ref }));
		assertEquals("SELECT Id FROM Account WHERE Ref__c = 'order:ref1'",
				assertTimeoutPreemptively(Duration.ofSeconds(10), () -> info.getQueryWithParameters()));
	}

	@Test
	void timestampIsWrittenInUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// With the default zone at GMT-05:00, the local 10:00 on the value becomes 15:00 in the
		// expected UTC text. The zone is JVM-wide, so it is reset in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			QueryInParam from = new QueryInParam(new int[] { 0 }, "from", "From", false, null, null, Types.TIMESTAMP,
					null, null, "2024-01-15 10:00:00");
			SalesForceQueryFileInfo info = new SalesForceQueryFileInfo("user", "secret",
					"SELECT Id FROM Account WHERE CreatedDate > :from", new QueryInParamSet(new QueryInParam[] { from }));
			assertEquals("SELECT Id FROM Account WHERE CreatedDate > 2024-01-15T15:00:00.0Z", info.getQueryWithParameters());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
