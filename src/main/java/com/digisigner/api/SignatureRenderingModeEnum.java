/*
 * Rendering modes for a signature part; the appearance editor maps each one to a radio button.
 */
package com.digisigner.api;

public enum SignatureRenderingModeEnum {
    NAME, TEXT, GRAPHIC
}
