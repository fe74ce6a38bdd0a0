/*
 * Stand-in for the key agreement helper of an ECC library that no registry serves: the Curve25519
 * shared key of a private and a public key, handed on to the served curve25519-java.
 */
package com.crypto.util.curve;

import org.whispersystems.curve25519.Curve25519;

public final class Curve25519KeyAgreement {

    private Curve25519KeyAgreement() {
    }

    /**
     * Writes into sharedKey the 32-byte key that both sides compute: one side's private key with
     * the other side's public key.
     */
    public static void computeSharedKey(byte[] sharedKey, byte[] privateKey, byte[] publicKey) {
        byte[] agreement = Curve25519.getInstance(Curve25519.JAVA).calculateAgreement(publicKey, privateKey);
        System.arraycopy(agreement, 0, sharedKey, 0, sharedKey.length);
    }
}
