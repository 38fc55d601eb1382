/*
 * Checks that HexCodec.encode changes a JSON string that includes non-ASCII letters, and that
 * decode turns the result back into the exact input.
 */
package com.free.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HexCodecTest {

    @Test
    public void encodedTextReadsBack() {
        String json = "{\"servers\":[{\"host\":\"127.0.0.1\",\"name\":\"Österreich\"}]}";
        String encoded = HexCodec.encode(json);
        assertNotEquals(json, encoded);
        assertEquals(json, HexCodec.decode(encoded));
    }
}
