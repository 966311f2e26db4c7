/*
 * Stand-in for the Baidu location SDK's client options. The stand-in client gives one fix whatever the
 * options say, so they are only accepted.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
