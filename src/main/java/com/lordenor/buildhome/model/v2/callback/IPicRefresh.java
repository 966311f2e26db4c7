/*
 * Callback interface whose implementers receive a ServiceInfo when a picture refresh is signalled.
 */
package com.lordenor.buildhome.model.v2.callback;

import com.lordenor.buildhome.model.v2.ServiceInfo;

public interface IPicRefresh {
    void onPicRefresh(ServiceInfo serviceInfo);
}
