package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EgCryptTest
{
	@Test
	void bothFormsDecryptAndPlainTextPassesThrough()
	{
		// The non-ASCII character, spaces and colon check that both encrypted forms round-trip
		// arbitrary text. decrypt returns input it cannot decode unchanged.
		String password = "pä$$ word:1";
		assertNotEquals(password, EgCrypt.encrypt(password));
		assertEquals(password, EgCrypt.decrypt(EgCrypt.encrypt(password)));
		assertEquals(password, EgCrypt.decrypt(EgCrypt.oldencrypt(password)));
		assertEquals("secret", EgCrypt.decrypt("secret"));
		assertEquals("{EG}not base64!", EgCrypt.decrypt("{EG}not base64!"));
	}
}
