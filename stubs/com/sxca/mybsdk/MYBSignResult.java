package com.sxca.mybsdk;

/**
 * Stand-in for the result type of a vendor signing SDK that can't be had here.
 * resultCode "0" means success, and resultValue then holds the signature.
 */
public class MYBSignResult {
    public static final String CODE_SUCCESS = "0";

    private final String resultCode;
    private final String resultValue;

    public MYBSignResult(String resultCode, String resultValue) {
        this.resultCode = resultCode;
        this.resultValue = resultValue;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultValue() {
        return resultValue;
    }
}
