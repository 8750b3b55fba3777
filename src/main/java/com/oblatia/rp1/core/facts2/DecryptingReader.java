/*
 * Reads a row whose column 0 holds encrypted text, decrypting it with the given Encryptor into the
 * key of a Fact whose value is column 1 as a long. A null decryption result and any thrown error
 * are both logged and make the row read as null.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.util.AppLog;

final class DecryptingReader implements FactReader {

    private Encryptor cipher;

    public DecryptingReader(Encryptor cipher) {
        this.cipher = cipher;
    }

    @Override
    public final Object readFact(String name, Cursor c) {
        return readRow(name, c);
    }

    @Override
    public final Object emptyValue() {
        return null;
    }

    private Fact readRow(String name, Cursor c) {
        String value = c.getString(0);
        String decryptedStr = null;
        try {
            decryptedStr = cipher.decrypt(value);
            if (decryptedStr == null) {
                AppLog.error(FactManager.TAG, "Could not decrypt string: " + value);
            }
        } catch (Throwable e) {
            AppLog.error(FactManager.TAG, "Exception decoding string: " + value);
        }

        // A null return lets queryFacts skip the row, while queryFact hands it straight to its
        // caller; emptyValue is null as well.
        if (decryptedStr != null) {
            Fact e = new Fact();
            e.name = name;
            e.key = decryptedStr;
            e.value = c.getLong(1);
            return e;
        } else {
            return null;
        }
    }
}
