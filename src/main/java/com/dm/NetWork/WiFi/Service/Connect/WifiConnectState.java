package com.dm.NetWork.WiFi.Service.Connect;

/**
 * Why a connect attempt failed; its name travels as the message of the RuntimeException that
 * WiFiConnectManage.connectToAP throws.
 */
public enum WifiConnectState {
    ERROR_AUTHENTICATING
}
