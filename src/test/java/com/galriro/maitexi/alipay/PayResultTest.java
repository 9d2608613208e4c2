/*
 * Checks that PayResult, built from the key-value map a pay task returns, gives back the
 * resultStatus and result entries unchanged, keeping an empty result as empty.
 */
package com.galriro.maitexi.alipay;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void readsStatusAndResultFromPayTaskMap() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        raw.put("result", "");
        raw.put("memo", "cancelled");
        PayResult result = new PayResult(raw);
        assertEquals("6001", result.getResultStatus());
        assertEquals("", result.getResult());
    }
}
