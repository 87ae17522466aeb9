/*
 * Stand-in for com.sun.midp.mekeytool.PublicKeyStoreBuilderBase of the MIDP tools, which are not
 * in this tree: the keys of an ME public-key store file (such as appdb/_main.ks) and that file's
 * format, written here with DataOutputStream: the key count, then for each key its owner,
 * validity (ms), RSA modulus and exponent, domain and enabled flag.
 */
package com.sun.midp.mekeytool;

import com.sun.midp.publickeystore.PublicKeyInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PublicKeyStoreBuilderBase {
    private final List<PublicKeyInfo> keys = new ArrayList<PublicKeyInfo>();

    PublicKeyStoreBuilderBase() {
    }

    PublicKeyStoreBuilderBase(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int count = data.readInt();
        if (count < 0) {
            throw new IOException("Not an ME key store");
        }
        for (int i = 0; i < count; i++) {
            keys.add(new PublicKeyInfo(data.readUTF(), data.readLong(), data.readLong(),
                    readBytes(data), readBytes(data), data.readUTF(), data.readBoolean()));
        }
    }

    public int numberOfKeys() {
        return keys.size();
    }

    public PublicKeyInfo getKey(int number) {
        return keys.get(number);
    }

    void addKey(PublicKeyInfo key) {
        keys.add(key);
    }

    void deleteKey(int number) {
        keys.remove(number);
    }

    void serialize(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(keys.size());
        for (PublicKeyInfo key : keys) {
            data.writeUTF(key.getOwner());
            data.writeLong(key.getNotBefore());
            data.writeLong(key.getNotAfter());
            writeBytes(data, key.getModulus());
            writeBytes(data, key.getExponent());
            data.writeUTF(key.getDomain());
            data.writeBoolean(key.isEnabled());
        }
        data.flush();
    }

    private static byte[] readBytes(DataInputStream data) throws IOException {
        byte[] b = new byte[data.readUnsignedShort()];
        data.readFully(b);
        return b;
    }

    private static void writeBytes(DataOutputStream data, byte[] b) throws IOException {
        data.writeShort(b.length);
        data.write(b);
    }
}
