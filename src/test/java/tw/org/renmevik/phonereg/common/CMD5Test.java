/*
 * Checks the MD5 helpers in CMD5: lower-case hex output, the upper-case hourly key built from the
 * salt plus the current yyyyMMddHH time, and getAuthKey2, which hashes a value followed by the
 * salt.
 */
package tw.org.renmevik.phonereg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CMD5Test {

    @Test
    public void toMd5KeepsLeadingZerosOfEachByte() {
        // MD5("a") = 0cc175b9c0f1b6a831c399e269772661: its first byte is 0x0c
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CMD5.toMd5("a".getBytes()));
    }

    @Test
    public void authKeyIsUpperCaseMd5OfSaltAndTheCurrentHour() {
        String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String key = CMD5.getAuthKey();
        String again = CMD5.toMd5(("YOUR_AUTH_SALT" + new SimpleDateFormat("yyyyMMddHH").format(new Date())).getBytes()).toUpperCase();
        // the hour may turn between the two readings
        assertTrue(key.equals(CMD5.toMd5(("YOUR_AUTH_SALT" + hour).getBytes()).toUpperCase()) || key.equals(again));
        // For the prefixed key only the length (32 hex characters) is compared, not the value.
        assertEquals(CMD5.toMd5(("PREFIX" + hour).getBytes()).toUpperCase().length(), CMD5.getAuthKeywithPrefit("PREFIX").length());
    }

    @Test
    public void authKey2PutsTheValueBeforeTheSaltAndSkipsAnEmptyValue() {
        // getAuthKey2 is compared with toMd5 output as it is, without upper-casing, and null gives
        // the same key as an empty value.
        assertEquals(CMD5.toMd5("A123456789YOUR_AUTH_SALT".getBytes()), CMD5.getAuthKey2("A123456789"));
        assertEquals(CMD5.toMd5("YOUR_AUTH_SALT".getBytes()), CMD5.getAuthKey2(""));
        assertEquals(CMD5.getAuthKey2(""), CMD5.getAuthKey2(null));
    }
}
