/*
 * Lets the navigation listener and the BLE controller push HUD frames, end navigation and request
 * speech without depending on the service class.
 */
package com.cyvitro.hudlite.interfaces;

/**
 * What the navigation listener and the BLE controller call on the navigation service.
 */
public interface NaviInterface {
    /** A HUD frame payload of the given type (2, 16, 17, 19, 20, 22, 306, 322, 354). */
    void updateNaviCallBack(int type, byte[] value);

    void EndNav();

    void speekText(String text);
}
