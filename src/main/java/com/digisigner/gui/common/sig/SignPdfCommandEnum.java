/*
 * Signing commands: sign only, or sign and then save the result.
 */
package com.digisigner.gui.common.sig;

public enum SignPdfCommandEnum {
    SIGN, SIGN_AND_SAVE
}
