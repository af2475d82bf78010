/*
 * encrypt draws a fresh IV for each call, writes it to the target and then pipes the source
 * through the shared stream helper. decrypt reads those 16 bytes back to set up the cipher before
 * piping the rest. Both methods open their files in try-with-resources, so the streams close on
 * failure too. A failed call can leave a partial target behind.
 */
package com.quavaro.highsecurevideolocker.crypttool;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Streams a file through AES/CBC. An encrypted file is a random IV followed by the cipher text; a
 * file that is not one of these fails to decrypt with an exception.
 */
public class Crypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public void encrypt(File source, File target, SecretKey key) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV for each file means that encrypting the same file twice gives different
		// output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			out.write(iv);
			stream(cipher, in, out);
		}
	}

	public void decrypt(File source, File target, SecretKey key) throws IOException, GeneralSecurityException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(source));
				OutputStream out = new FileOutputStream(target)) {
			byte[] iv = new byte[IV_LENGTH];
			// readFully throws EOFException, an IOException, when the file holds fewer than 16
			// bytes.
			in.readFully(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			stream(cipher, in, out);
		}
	}

	private static void stream(Cipher cipher, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		// Data moves in 64 KiB chunks, so memory use stays flat whatever the file size.
		byte[] buffer = new byte[64 * 1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// update returns null when it has no whole block to emit yet, which is why the result
			// is checked before writing.
			byte[] part = cipher.update(buffer, 0, read);
			if (part != null)
				out.write(part);
		}
		// doFinal adds the PKCS5 padding on encrypt and checks and strips it on decrypt. For
		// example, a 100-byte file encrypts to 16 + 112 = 128 bytes.
		out.write(cipher.doFinal());
	}
}
