/*
 * Checks SDKUtil's helpers under Robolectric: splitting, MD5 hex, RSA encryption, the device id
 * and the tablet check. Each test stands alone, but the device-id test depends on its own order of
 * steps. It first reads a random id, then sets an Android id, then clears the stored udid.
 */
package com.calsaza.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {

    @Test
    public void splitKeepsEmptyFields() {
        // Empty fields before, between and after separators are kept, unlike String.split, which
        // drops trailing empty fields. So an empty input gives one empty field, not an empty list.
        assertEquals(Arrays.asList("a", "", "b"), SDKUtil.split("a,,b", ","));
        assertEquals(Arrays.asList("", "a"), SDKUtil.split(",a", ","));
        assertEquals(Arrays.asList("a", ""), SDKUtil.split("a,", ","));
        assertEquals(Arrays.asList(""), SDKUtil.split("", ","));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZerosAndHashesAnEmojiAsOneQuestionMark() throws Exception {
        // The known MD5 of "abc". Its second byte is 0x01 and must print as "01", so every byte
        // takes two lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKUtil.MD5("abc"));
        // The emoji is one code point in two UTF-16 chars, yet it hashes the same as a single '?'.
        assertEquals(SDKUtil.MD5("a?"), SDKUtil.MD5("a\uD83D\uDE00"));
    }

    @Test
    public void rsaEncryptsWithTheSdksPublicKey() {
        byte[] first = Base64.decode(SDKUtil.enccriptRSAString("secret1"), Base64.DEFAULT);
        // 256 bytes is the ciphertext length of a 2048-bit RSA key.
        assertEquals(256, first.length);
        // Encrypting the same text twice gives different bytes, so the padding is randomised.
        assertFalse(Arrays.equals(first, Base64.decode(SDKUtil.enccriptRSAString("secret1"), Base64.DEFAULT)));
    }

    @Test
    public void theDeviceIdIsTheAndroidIdOrARandomOneAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // With no Android id set yet, the id is a random UUID; UUID.fromString throws if it is not
        // one.
        String random = SDKUtil.getDeviceId(context);
        UUID.fromString(random);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2d8c1f0a9b7d36");
        // Once stored, the earlier id wins over the Android id set since.
        assertEquals(random, SDKUtil.getDeviceId(context));
        // An empty stored udid counts as none, so the Android id now comes through.
        PrefsStore.setUdid(context, "");
        assertEquals("5e2d8c1f0a9b7d36", SDKUtil.getDeviceId(context));
    }

    @Test
    public void aPhoneIsNoTablet() {
        // Robolectric's default screen counts as a phone.
        assertFalse(SDKUtil.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void aTenInchScreenIsATablet() {
        // An xlarge 1280×800 dp screen counts as a tablet.
        assertTrue(SDKUtil.isTablet(RuntimeEnvironment.getApplication()));
    }
}
