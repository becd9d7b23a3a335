/*
 * Load state of a user key store; AbstractKeyStore loads only from NOT_LOADED, which reload()
 * restores.
 */
package com.digisigner.gui.common.keystore;

public enum UserKeyStoreStatusEnum {
    NOT_LOADED, LOADED, LOADING_FAILED
}
