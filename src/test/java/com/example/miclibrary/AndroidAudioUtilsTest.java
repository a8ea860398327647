/*
 * The inherited tests get the object under test from newAudio, here an AndroidAudioUtils.
 */
package com.example.miclibrary;

import com.fenmera.sdk.AudioUtilTest;

/** Runs AudioUtilTest's checks on this package's copy of the audio helper. */
public class AndroidAudioUtilsTest extends AudioUtilTest {
    @Override
    protected Object newAudio() {
        return new AndroidAudioUtils();
    }
}
