package org.sytavik.wbpalmstar.platform.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The MAM sign-in gate decrypts its token with Rc4Util: checked against published RC4 test vectors. */
public class Rc4UtilTest {
	@Test
	public void decryptsPublishedVectors() {
		assertEquals("Plaintext", Rc4Util.decrypt("BBF316E8D940AF0AD3", "Key"));
		assertEquals("Attack at dawn", Rc4Util.decrypt("45a01f645fc35b383552544b9bf5", "Secret"));
	}

	@Test
	public void nullInputGivesNull() {
		assertNull(Rc4Util.decrypt(null, "Key"));
		assertNull(Rc4Util.decrypt("BBF3", null));
	}
}
