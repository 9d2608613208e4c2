/*
 * Pins down request signing. Hash256 gives lowercase SHA-256 hex, and sortKey joins the pairs with
 * non-empty values as sorted key=value text. The sortKeyASPNET and sortKeyXu signs are the hash of
 * that text, whatever the map type or insertion order.
 */
package com.galriro.maitexi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class RequestSignTest {

    @Test
    public void hash256IsSha256Hex() {
        // The standard SHA-256 test vector for abc.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash256.shaEncrypt("abc"));
    }

    @Test
    public void signDependsOnPairsNotOnInsertionOrder() {
        TreeMap<String, String> a = new TreeMap<>();
        a.put("username", "u");
        a.put("password", "p");
        a.put("terminal", "android");
        Map<String, String> b = new HashMap<>();
        b.put("terminal", "android");
        b.put("password", "p");
        b.put("username", "u");
        assertEquals("password=p&terminal=android&username=u", ComparatorUtil.sortKey(a));
        // A HashMap keeps no sorted order, so equal signs show that keys are sorted before
        // hashing.
        assertEquals(ComparatorUtil.sortKeyASPNET(a), ComparatorUtil.sortKeyASPNET(b));
        assertEquals(Hash256.shaEncrypt(ComparatorUtil.sortKey(a)), ComparatorUtil.sortKeyASPNET(a));
        assertEquals(ComparatorUtil.sortKeyASPNET(a), ComparatorUtil.sortKeyXu(b));

        b.put("password", "q");
        assertNotEquals(ComparatorUtil.sortKeyASPNET(a), ComparatorUtil.sortKeyASPNET(b));
    }

    @Test
    public void signLeavesOutSignAndNullOrEmptyValues() {
        TreeMap<String, String> sent = new TreeMap<>();
        sent.put("member_id", "7");
        sent.put("token", null);
        sent.put("city", "");
        sent.put("origin", "object");
        // Null and empty values are left out, while the literal value object is kept.
        String sign = ComparatorUtil.sortKeyASPNET(sent);
        assertEquals("member_id=7&origin=object", ComparatorUtil.sortKey(sent));

        // the receiver sees "sign" among the pairs, and the empty value where null was sent
        sent.put("sign", sign);
        sent.put("token", "");
        // The sign is unchanged, so both the sign key and the now-empty token are skipped, which
        // lets a receiver check it.
        assertEquals(sign, ComparatorUtil.sortKeyASPNET(sent));
    }
}
