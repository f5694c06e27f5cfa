package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** Positions with the same coordinates are the same position. */
class PositionTest {

	@Test
	void aSetFindsAPositionWithTheSameCoordinates() {
		assertTrue(new HashSet<Position>(Collections.singleton(new Position(0.5f, 0.25f)))
				.contains(new Position(0.5f, 0.25f)));
	}
}
