package com.belderix.easylink;

/**
 * Stand-in for the EasyLink SDK's listener: called when a device that got the Wi-Fi settings
 * reports back over the FTC connection.
 */
public interface FTCListener {
    void onFTCfinished(String addr, String message);

    void isSmallMTU(int ret);
}
