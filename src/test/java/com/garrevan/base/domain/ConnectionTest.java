package com.garrevan.base.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
