package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

/**
 * Count of project steps waiting for the master.
 */
public class MasterMessage extends BaseResponse<MasterMessage.MasterMessageInner> {

    public static class MasterMessageInner {

        private String allcount;

        public String getAllcount() {
            return allcount;
        }
    }
}
