/*
 * Holds one network node's state: its MAC, IP, SSID, display name, gateway details, icon resource
 * ids and flags, plus links to a parent node and child nodes. Each value setter first compares the
 * old and new value (strings through StringUtil.compareSafe) and writes only when they differ. A
 * write also sets the changed flag, so a caller can poll isChanged and reset it with
 * setChanged(false). The parent and child links never touch that flag. The haveParentDeviceNode
 * flag is stored apart from parentDeviceNode, and neither setter updates the other.
 */
package com.dm.NetWork.WiFi.Service;

import com.dm.NetWork.common.StringUtil;

import java.util.ArrayList;

abstract public class AbstractDeviceNode {
    private String mac;
    private String displayName;

    public String getIp() {
        return ip;
    }

    /**
     * Setting the same IP again leaves both the field and the changed flag untouched, so a refresh
     * that repeats values does not mark the node dirty.
     */
    public void setIp(String ip) {
        if (!StringUtil.compareSafe(this.ip, ip)) {
            this.ip = ip;
            setChanged(true);
        }
    }

    private String ip;

    private String ssid;
    private int imageResIdClickEnable;
    private int imageResIdClickDisable;
    private boolean encrypt;
    /**
     * Set to true by every value setter that actually changes a field; only setChanged clears it.
     */
    private boolean changed;
    private String gatewayMacAddress;
    private String gatewayIpAddress;
    private String gatewaySSID;
    private boolean gatewayEncrypt;
    private boolean device;
    private boolean clickable;

    public boolean isChanged() {
        return changed;
    }
    /**
     * Writes the flag as given and never compares, so callers use it to acknowledge changes, as in
     * setChanged(false) after handling them.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    private AbstractDeviceNode parentDeviceNode;

    public AbstractDeviceNode getParentDeviceNode() {
        return parentDeviceNode;
    }

    /**
     * Stores the link only: it does not mark the node changed, does not set haveParentDeviceNode
     * and does not add this node to the parent's children.
     */
    public void setParentDeviceNode(AbstractDeviceNode parentDeviceNode) {
        this.parentDeviceNode = parentDeviceNode;
    }

    /**
     * Returns the live list, so adding or removing through it bypasses addChildDeviceNode and the
     * changed flag.
     */
    public ArrayList<AbstractDeviceNode> getChildDeviceNode() {
        return childDeviceNode;
    }

    /**
     * Appends without a duplicate check and without setting the child's parent, so one node added
     * twice appears twice.
     */
    public void addChildDeviceNode(AbstractDeviceNode childDeviceNode) {
        this.childDeviceNode.add(childDeviceNode);
    }

    /**
     * Starts empty and is never replaced, so getChildDeviceNode never returns null.
     */
    private ArrayList<AbstractDeviceNode> childDeviceNode = new ArrayList<>();
    private boolean haveParentDeviceNode;
    public boolean isHaveParentDeviceNode() {
        return haveParentDeviceNode;
    }

    /**
     * Compared directly as a boolean; only a real flip from false to true or back marks the node
     * changed.
     */
    public void setHaveParentDeviceNode(boolean haveParentDeviceNode) {
        if (haveParentDeviceNode != this.haveParentDeviceNode) {
            this.haveParentDeviceNode = haveParentDeviceNode;
            setChanged(true);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        if (!StringUtil.compareSafe(this.displayName, displayName)) {
            this.displayName = displayName;
            setChanged(true);
        }
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        if (!StringUtil.compareSafe(this.mac, mac)) {
            this.mac = mac;
            setChanged(true);
        }
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        if (!StringUtil.compareSafe(this.ssid, ssid)) {
            this.ssid = ssid;
            setChanged(true);
        }
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        if (encrypt != this.encrypt) {
            this.encrypt = encrypt;
            setChanged(true);
        }
    }

    public int getImageResIdClickDisable() {
        return imageResIdClickDisable;
    }

    /**
     * Resource ids are compared as plain ints, so writing the current id again is a no-op.
     */
    public void setImageResIdClickDisable(int imageResIdClickDisable) {
        if (imageResIdClickDisable != this.imageResIdClickDisable) {
            this.imageResIdClickDisable = imageResIdClickDisable;
            setChanged(true);
        }
    }

    public int getImageResIdClickEnable() {
        return imageResIdClickEnable;
    }

    public void setImageResIdClickEnable(int imageResIdClickEnable) {
        if (imageResIdClickEnable != this.imageResIdClickEnable) {
            this.imageResIdClickEnable = imageResIdClickEnable;
            setChanged(true);
        }
    }

    public String getGatewayMacAddress() {
        return gatewayMacAddress;
    }

    public void setGatewayMacAddress(String gatewayMacAddress) {
        if (!StringUtil.compareSafe(this.gatewayMacAddress, gatewayMacAddress)) {
            this.gatewayMacAddress = gatewayMacAddress;
            setChanged(true);
        }
    }

    public String getGatewayIpAddress() {
        return gatewayIpAddress;
    }

    public void setGatewayIpAddress(String gatewayIpAddress) {
        if (!StringUtil.compareSafe(this.gatewayIpAddress, gatewayIpAddress)) {
            this.gatewayIpAddress = gatewayIpAddress;
            setChanged(true);
        }
    }

    public String getGatewaySSID() {
        return gatewaySSID;
    }

    public void setGatewaySSID(String gatewaySSID) {
        if (!StringUtil.compareSafe(this.gatewaySSID, gatewaySSID)) {
            this.gatewaySSID = gatewaySSID;
            setChanged(true);
        }
    }

    public boolean isGatewayEncrypt() {
        return gatewayEncrypt;
    }

    public void setGatewayEncrypt(boolean gatewayEncrypt) {
        if (gatewayEncrypt != this.gatewayEncrypt) {
            this.gatewayEncrypt = gatewayEncrypt;
            setChanged(true);
        }
    }

    public boolean isDevice() {
        return device;
    }

    /**
     * Like the other boolean setters, it marks the node changed only when the value flips.
     */
    public void setDevice(boolean device) {
        if(device!= this.device){
            this.device = device;
            setChanged(true);
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        if(clickable != this.clickable){
            this.clickable = clickable;
            setChanged(true);
        }
    }
}
