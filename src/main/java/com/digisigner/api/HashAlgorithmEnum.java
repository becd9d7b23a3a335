package com.digisigner.api;

/**
 * The names are the digest names that MessageDigest and PdfPKCS7 accept.
 */
public enum HashAlgorithmEnum {
    SHA1, SHA256, SHA384, SHA512
}
