/*
 * Response type whose payload is a ForemanInner holding a list of foreman records. ForemanInfoBean
 * stores each record's identity, contact, ratings, title, working years, region and picture as
 * strings, behind plain getters and setters with no checks or conversions. ForemanInfoList reuses
 * the same bean type.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.List;

/**
 * 管家信息
 */

public class Foreman extends BaseResponse<Foreman.ForemanInner> {

    /**
     * Payload wrapper; the list stays null until setForemanInfo is called or the list is otherwise
     * filled.
     */
    public static class ForemanInner {
        private List<ForemanInfoBean> foremanInfo;

        /**
         * Returns the stored list reference, so edits made by the caller change this payload.
         */
        public List<ForemanInfoBean> getForemanInfo() {
            return foremanInfo;
        }

        public void setForemanInfo(List<ForemanInfoBean> foremanInfo) {
            this.foremanInfo = foremanInfo;
        }

        /**
         * One foreman record. Every field is a String, including the ratings and the working
         * years, so callers parse numbers themselves.
         */
        public static class ForemanInfoBean {

            private String userId;
            private String realName;
            private String mobile;
            /**
             * Overall rating, held beside houseMasterStar and supervisorStar; no method combines
             * or checks the three.
             */
            private String allStar;
            private String houseMasterStar;
            private String supervisorStar;
            /**
             * Stored as a single string; this class does not split it into separate titles.
             */
            private String positionalTitles;
            private String workingYear;
            private String regionCodeTitle;
            /**
             * The picture reference is kept as given, with no URL building here.
             */
            private String userPic;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getAllStar() {
                return allStar;
            }

            public void setAllStar(String allStar) {
                this.allStar = allStar;
            }

            public String getHouseMasterStar() {
                return houseMasterStar;
            }

            public void setHouseMasterStar(String houseMasterStar) {
                this.houseMasterStar = houseMasterStar;
            }

            public String getSupervisorStar() {
                return supervisorStar;
            }

            public void setSupervisorStar(String supervisorStar) {
                this.supervisorStar = supervisorStar;
            }

            public String getPositionalTitles() {
                return positionalTitles;
            }

            public void setPositionalTitles(String positionalTitles) {
                this.positionalTitles = positionalTitles;
            }

            public String getWorkingYear() {
                return workingYear;
            }

            public void setWorkingYear(String workingYear) {
                this.workingYear = workingYear;
            }

            public String getRegionCodeTitle() {
                return regionCodeTitle;
            }

            public void setRegionCodeTitle(String regionCodeTitle) {
                this.regionCodeTitle = regionCodeTitle;
            }

            public String getUserPic() {
                return userPic;
            }

            public void setUserPic(String userPic) {
                this.userPic = userPic;
            }
        }
    }
}
