package com.garrevan.base.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrevan.base.util.Hex;
import com.garrevan.base.util.Util;

import org.junit.Test;

public class ConnectionTest {

    @Test
    public void receivedSerialsRunOnPastTheWrap() {
        Connection con = new Connection("dev01", null, false);
        assertTrue(con.judgeRecvSerial(65535));
        assertTrue(con.judgeRecvSerial(0));
        assertTrue(con.judgeRecvSerial(2));
        assertFalse(con.judgeRecvSerial(2));
        assertFalse(con.judgeRecvSerial(5));
    }

    @Test
    public void aBindKeyOpensWithTheKeyItWasMadeWith() {
        String key = "0123456789abcdef" + "fedcba9876543210";
        String bindKey = Util.encodeHexStr("1700000000".getBytes(), key);
        assertArrayEquals("1700000000".getBytes(), Util.decrypt(Hex.decodeHex(bindKey.toCharArray()), key));
    }
}
