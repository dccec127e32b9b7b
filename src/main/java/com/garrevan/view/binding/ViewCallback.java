/*
 * Declares how views send named commands with zero to three string values or with parallel key and
 * value arrays, and how they remove, update or cancel commands and check readiness.
 */
package com.garrevan.view.binding;

public interface ViewCallback {
    public void sendCommand(String cmd);

    public void sendCommandWithValue(String cmd, String value);

    public void sendCommandWithTwoValues(String cmd, String value1, String value2);

    public void sendCommandWithThreeValues(String cmd, String value1, String value2, String value3);

    public void sendCommandWithArrays(String cmd, String[] key, String[] value);

    public void removeCommand(String name);

    public void updateCommand(String source, String cmd, String value);

    public boolean isReady();

    public void cancelCommand(String cmd);

}
