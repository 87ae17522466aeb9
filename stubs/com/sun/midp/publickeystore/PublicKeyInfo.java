/*
 * Stand-in for com.sun.midp.publickeystore.PublicKeyInfo of the MIDP tools, which are not in this
 * tree: one trusted RSA public key of the ME key store, with its owner, validity, domain and
 * enabled state.
 */
package com.sun.midp.publickeystore;

public class PublicKeyInfo {
    private final String owner;
    private final long notBefore;
    private final long notAfter;
    private final byte[] modulus;
    private final byte[] exponent;
    private final String domain;
    private boolean enabled;

    public PublicKeyInfo(String owner, long notBefore, long notAfter, byte[] modulus,
            byte[] exponent, String domain, boolean enabled) {
        this.owner = owner;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.modulus = modulus;
        this.exponent = exponent;
        this.domain = domain;
        this.enabled = enabled;
    }

    public String getOwner() {
        return owner;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** "enabled" or "disabled". */
    public String getState() {
        return enabled ? "enabled" : "disabled";
    }

    public void setState(String state) {
        enabled = "enabled".equalsIgnoreCase(state);
    }
}
