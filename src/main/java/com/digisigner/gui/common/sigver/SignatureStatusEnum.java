/*
 * Validation state of a signature: not yet validated, validated, or validation failed.
 */
package com.digisigner.gui.common.sigver;

public enum SignatureStatusEnum {
    NOT_VALIDATED, VALIDATED, VALIDATION_FAILED
}
