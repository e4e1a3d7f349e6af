package app.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.R;

/** The secure session's stream cipher, run where the app runs (Robolectric, aapt-built resources). */
@RunWith(RobolectricTestRunner.class)
public class AesCtrCipherTest {

	@Test
	public void encryptsWithOneSideAndDecryptsWithTheOtherKeyingTheSameKey() {
		AesCtrCipher encrypt = new AesCtrCipher(true, null);
		AesCtrCipher decrypt = new AesCtrCipher(false, encrypt.getKeyBytes());
		byte[] plain = "identify device 42".getBytes(StandardCharsets.UTF_8);

		byte[] sent = encrypt.process(plain);
		assertFalse(Arrays.equals(plain, sent));
		// a stream cipher: the second block continues the key stream
		assertArrayEquals(plain, decrypt.process(sent));
		assertArrayEquals(plain, decrypt.process(encrypt.process(plain)));
		assertEquals("mPost", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
