package com.ixraro.cyisdk.pay.onestoreutil;

/**
 * The OneStore payment plugin's answer, read from its JSON content.
 */
public class Response {
    public Result result;

    public static class Result {
        /** "0000" when the payment went through */
        public String code;
        public String txid;
        public String receipt;
    }
}
