/*
 * Decrypts byte arrays with AES in CBC mode and PKCS5 padding, using a key and IV held in static
 * fields. Each call builds a new Cipher, so calls share no cipher state, and a mismatched key, IV
 * or padding surfaces as an exception from doFinal.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
	
	// placeholder key
	private static byte[] KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };

	// placeholder IV
	private static byte[] IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };

	
	public static byte[] decrypt(byte[] encrypted) throws Exception
	{
		SecretKeySpec skeySpec = new SecretKeySpec(KEY, "AES");
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV));
	    byte[] decrypted = cipher.doFinal(encrypted);
	    return decrypted;
	    
	}
	
	
}
