/*
 * Round-trips a text through RBUtils' XOR encoding: the encoded form differs from the text,
 * decoding with the same key restores it, and decoding with another key does not.
 */
package it.galsatia.nr01.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brabevex.host.Gles20Shadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class RBUtilsTest {

	@Test
	public void xorDecodeUndoesXorEncodeWithTheSameKeyOnly() {
		String payload = "level 12 cleared at 10:42, three balls left";
		String encoded = RBUtils.XOREncode(payload, "key");
		assertNotEquals(payload, encoded);
		assertEquals(payload, RBUtils.XORDecode(encoded, "key"));
		assertNotEquals(payload, RBUtils.XORDecode(encoded, "other"));
	}
}
