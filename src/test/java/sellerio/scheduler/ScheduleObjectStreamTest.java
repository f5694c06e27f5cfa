/*
 * Writes a schedule with email sending on and burst addresses per parameter set through
 * ScheduleObject.write into memory, reads it back with ScheduleObject.read, and checks that the
 * name and every burst entry survive.
 */
package sellerio.scheduler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * A schedule as the server stores and sends it: written by ScheduleObject.write and read back by
 * ScheduleObject.read.
 */
class ScheduleObjectStreamTest {

	@Test
	void parameterSetLeftWithoutAddressesIsReadBackWhole() throws Exception {
		ScheduleObject obj = new ScheduleObject("sales");
		obj.setSendEmail(true);
		Hashtable<String, String[]> burst = new Hashtable<String, String[]>();
		// East gets an empty address array, the case checked here: it must come back as an entry
		// with an empty array, not be dropped.
		burst.put("East", new String[0]);
		burst.put("West", new String[] { "west@example.com" });
		obj.setBurstEmail(burst);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		obj.write(new DataOutputStream(bytes));

		ScheduleObject back = ScheduleObject.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 148);
		assertEquals("sales", back.getName());
		assertEquals(2, back.getBurstEmail().size());
		assertArrayEquals(new String[0], (String[]) back.getBurstEmail().get("East"));
		assertArrayEquals(new String[] { "west@example.com" }, (String[]) back.getBurstEmail().get("West"));
	}
}
