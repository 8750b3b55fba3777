/*
 * Provides one shared AES/CBC cipher pair that turns strings into Base64 ciphertext and back. The
 * key material is a fixed string joined with a per-install random seed kept in AppPreferences, and
 * it is hashed with SHA-256 when the singleton is built. encrypt and decrypt are synchronized
 * because both reuse the same two Cipher objects. After a cipher failure, each logs the error,
 * rebuilds the pair through initCiphers and returns null.
 */
package com.oblatia.rp1.core.crypto;

import android.util.Base64;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.CommonUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor {

    private static Encryptor instance;
    
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    
    /**
     * Creates the instance lazily on the first call, so every later caller gets the same ciphers
     * and therefore the same key.
     */
    public static Encryptor getInstance() {
        if ( instance == null ) {
            instance = new Encryptor();
        }
        return instance;
    }
    
    private Encryptor() {
        initCiphers();
    }
    
    /**
     * Derives the key and IV and initializes both ciphers. If any step throws, the error is
     * reported and a cipher not yet assigned stays null, which encrypt and decrypt check for.
     */
    private void initCiphers() {
        AppLog.debug("ENCRYPTION", "Cypher init");
        AppPreferences prefs = new AppPreferences();
        
        String seed = prefs.getRandomSeed();
        // The seed is created once and stored, so every later init, including the one after a
        // cipher error, rebuilds the same key and can still read earlier ciphertext.
        if(seed == null) {
            AppLog.debug("ENCRYPTION", "new seed generated");
            Analytics.getInstance().subscribe("log_debug", "ENCRYPTION", "seed_generated");
            
            SecureRandom r = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            String alphabeth="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            // Builds 32 characters, each picked uniformly from the 62-character alphabet by
            // nextInt(62).
            for(int c=0; c< 32; c++) sb.append(alphabeth.charAt(r.nextInt(62)));
            seed=sb.toString(); 
            prefs.setRandomSeed(seed);
        }
        
        String password="2e0tC5bpmOSTO0iUxViKVrJpOnXv8bky" + seed; // append seed from preferences
        byte[] passwordBytes = password.getBytes();
        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];

        // generate key + IV from the password using SHA-256
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(passwordBytes);
            byte[] keyIvBytes = digest.digest();

            // the key takes the whole digest, the IV its second half
            System.arraycopy(keyIvBytes, 0, keyBytes, 0, 32);
            System.arraycopy(keyIvBytes, 16, ivBytes, 0, 16);

            // A 32-byte key selects AES-256, and the IV is 16 bytes to match the AES block size
            // that CBC requires.
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // Both ciphers share the key and IV, so decrypt reverses exactly what encrypt
            // produced. doFinal resets a cipher to this initialized state, which lets every call
            // reuse it.
            decryptCipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            AppLog.debug("ENCRYPTION", "cipher initialized");
            CommonUtils.wipeBytes(keyIvBytes);
            CommonUtils.wipeBytes(keyBytes);
            CommonUtils.wipeBytes(ivBytes);
            
        } catch (Exception e) {
            AppLog.error("ENCRYPTION", e.getMessage());
            Analytics.getInstance().reportError("Error initializing encryption", e.getMessage(), e);
        }
    }
    
    /**
     * Returns Base64 ciphertext, or null when text is null, the cipher is missing or doFinal
     * fails. A failure also runs initCiphers, so the next call starts from a fresh cipher.
     */
    public synchronized String encrypt(String text) {
        String encrypted=null;
        if(text!=null){
            if(null == this.encryptCipher) {
                AppLog.warn("ENCRYPTION", "Encryption not properly initialized: encryption cipher is null");
            } else {
                try {
                    // getBytes uses the default charset, matching new String in decrypt. For
                    // example, a 5-byte text pads to one 16-byte block, which Base64 writes as 24
                    // characters plus the trailing newline.
                    byte[] encryptedBytes = this.encryptCipher.doFinal(text.getBytes());
                    // drop the line break that the default Base64 encoding appends at the end
                    String base64 = new String(Base64.encode(encryptedBytes, 0));
                    return base64.substring(0, base64.length() - 1);
                } catch (IllegalBlockSizeException ibse) {
                    AppLog.error("ENCRYPTION", "Illegal Block Size: " + AppLog.getStackTrace(ibse));
                } catch (BadPaddingException bpe) {
                    AppLog.error("ENCRYPTION", "Bad Padding: " + AppLog.getStackTrace(bpe));
                } catch (IllegalStateException ibse){
                    //something wrong happen with cipher
                    AppLog.error("ENCRYPTION", "Cypher not ready: " + AppLog.getStackTrace(ibse));
                }
                    //should reinit the cipher
                    initCiphers();
            }
        }
        return encrypted;
    }
    
    /**
     * Reverses encrypt: it Base64-decodes the text, decrypts it with the shared cipher and builds
     * a String. It returns null for null input, a missing cipher or a cipher failure, and rebuilds
     * the ciphers after a failure.
     */
    public synchronized String decrypt(String text) {

        String decrypted=null;
        if(text!=null) {
            if(null == this.decryptCipher) {
                AppLog.warn("ENCRYPTION", "Encryption not properly initialized: decryption cipher is null");
            } else {
                try {
                    // DEFAULT decoding accepts input without the newline that encrypt stripped.
                    byte[] base64 = Base64.decode(text, Base64.DEFAULT);
                    byte[] decryptedBytes = this.decryptCipher.doFinal(base64);
                    return new String(decryptedBytes);
                } catch (IllegalBlockSizeException ibse) {
                    AppLog.error("ENCRYPTION","Illegal Block Size: " + AppLog.getStackTrace(ibse));
                } catch (BadPaddingException bpe) {
                    AppLog.error("ENCRYPTION","Bad Padding: " + AppLog.getStackTrace(bpe));
                }catch (IllegalStateException ibse){
                    //something wrong happened with cipher
                    AppLog.error("ENCRYPTION", "Cypher not ready: " + AppLog.getStackTrace(ibse));
                }
                //should reinit the cipher
                initCiphers();
            }
        }
        return decrypted;
    }
}
