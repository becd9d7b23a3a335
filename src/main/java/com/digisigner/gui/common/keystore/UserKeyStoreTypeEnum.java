/*
 * Kinds of user key store: two system stores, a file, a token and a demo.
 */
package com.digisigner.gui.common.keystore;

public enum UserKeyStoreTypeEnum {
    WINDOWS_MY, APPLE, FILE, TOKEN, DEMO
}
