/*
 * Stand-in for the key pair helper of an ECC library that no registry serves: Curve25519 key
 * pairs, handed on to the served curve25519-java.
 */
package com.crypto.util.curve;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

public final class Curve25519KeyPairGenerator {

    private Curve25519KeyPairGenerator() {
    }

    /**
     * Draws a new random key pair and writes its 32-byte public and private keys into the arrays
     * given.
     */
    public static void generateKeyPair(byte[] publicKey, byte[] privateKey) {
        Curve25519KeyPair keyPair = Curve25519.getInstance(Curve25519.JAVA).generateKeyPair();
        System.arraycopy(keyPair.getPublicKey(), 0, publicKey, 0, publicKey.length);
        System.arraycopy(keyPair.getPrivateKey(), 0, privateKey, 0, privateKey.length);
    }
}
