package com.obvifen.commonsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the channel's SDK object (a sign-in and billing service that is not rebuilt).
 * doCallFunc keeps each call with its parameters and runnable, and prints it; nothing is answered
 * by itself and no payment is ever reported as paid. Answers go through {@link #callback}, as the
 * channel would send them.
 */
public class CommonSdk {
    public static class Call {
        public final int funcId;
        public final Map<String, Object> params;
        public final Runnable run;

        Call(int funcId, Map<String, Object> params, Runnable run) {
            this.funcId = funcId;
            this.params = params;
            this.run = run;
        }
    }

    public final List<Call> calls = new ArrayList<Call>();
    public ICommonCallback callback;

    public synchronized void doCallFunc(int funcId, String param, Map<String, Object> params, Runnable run) {
        calls.add(new Call(funcId, params, run));
        System.out.println("CommonSdk.doCallFunc " + funcId + " " + params);
    }
}
