/*
 * Pairs a group's text content with a flag telling whether it came from user speech; both are
 * plain fields with no checks.
 */
package com.garrevan.lib.domain;

/**
 * 语音分组
 *
 * @classname SpeechControlGroup
 *
 */
public class SpeechControlGroup {
    private String groupContent;
    private boolean isUserSpeech;

    public boolean isUserSpeech() {
        return isUserSpeech;
    }

    /**
     * The parameter named isNeedConfirm is the value stored as the user-speech flag.
     */
    public void setUserSpeech(boolean isNeedConfirm) {
        this.isUserSpeech = isNeedConfirm;
    }

    public String getGroupContent() {
        return groupContent;
    }

    public void setGroupContent(String groupContent) {
        this.groupContent = groupContent;
    }
}
