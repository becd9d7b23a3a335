package com.digisigner.core.keystore;

/**
 * Key store types. toString() gives the JCA key store type, name() is what the settings store.
 */
public enum KeyStoreTypeEnum {
    JKS("JKS"), PKCS12("PKCS12"), PKCS11("PKCS11"), WINDOWS_MY("Windows-MY"), WINDOWS_ROOT("Windows-ROOT"),
    APPLE("KeychainStore");

    private final String type;

    KeyStoreTypeEnum(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
