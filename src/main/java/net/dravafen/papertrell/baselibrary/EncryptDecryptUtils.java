package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the app's encrypted books. A book file is AES-GCM: a 12-byte IV followed by the
 * ciphertext and its 16-byte tag. The key is this app's own, kept in its settings (preferences
 * "<package>.encryption", key "book_key", Base64) and created on first use.
 */
public class EncryptDecryptUtils {

    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;

    public EncryptDecryptUtils(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".encryption", Context.MODE_PRIVATE);
        String storedKey = preferences.getString("book_key", null);
        if (storedKey == null) {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256);
                storedKey = Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            preferences.edit().putString("book_key", storedKey).commit();
        }
        key = new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
    }

    /**
     * Writes the decrypted content of encryptedFile to decryptedFile. A file that does not
     * decrypt with this app's key leaves no decryptedFile behind.
     */
    public void concealDecryptFile(File encryptedFile, File decryptedFile) {
        try {
            byte[] data = new byte[(int) encryptedFile.length()];
            try (DataInputStream inputStream = new DataInputStream(new FileInputStream(encryptedFile))) {
                inputStream.readFully(data);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            try (FileOutputStream outputStream = new FileOutputStream(decryptedFile)) {
                outputStream.write(plain);
            }
        } catch (Exception e) {
            e.printStackTrace();
            decryptedFile.delete();
        }
    }
}
