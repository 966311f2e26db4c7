/*
 * Response type whose payload holds, in a private field, a list of the foreman bean declared in
 * Foreman.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.List;

/**
 * 管家列表
 */

public class ForemanInfoList extends BaseResponse<ForemanInfoList.ForemanInfoInner> {
    public static class ForemanInfoInner{
        private List<Foreman.ForemanInner.ForemanInfoBean> foremanInfo;
    }
}
