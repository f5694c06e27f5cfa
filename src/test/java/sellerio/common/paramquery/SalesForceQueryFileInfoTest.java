package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.sql.Types;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** A SOQL query with its parameter values put in. */
class SalesForceQueryFileInfoTest {

	@Test
	void valueThatContainsTheMarkerIsPutInOnce() {
		// The default value "order:ref1" contains ":ref", the query's own parameter marker.
		QueryInParam ref = new QueryInParam(new int[] { 0 }, "ref", "Ref", false, null, null, Types.VARCHAR, null,
				null, "order:ref1");
		SalesForceQueryFileInfo info = new SalesForceQueryFileInfo("user", "secret",
				"SELECT Id FROM Account WHERE Ref__c = :ref", new QueryInParamSet(new QueryInParam[] { ref }));
		// The substituted value holds the marker again. The timeout makes a replacement that keeps
		// finding it fail the test instead of hanging it.
		assertEquals("SELECT Id FROM Account WHERE Ref__c = 'order:ref1'",
				assertTimeoutPreemptively(Duration.ofSeconds(10), () -> info.getQueryWithParameters()));
	}
}
