/*
 * Response type whose payload pairs one house project with one foreman, as single objects rather
 * than lists. ForemanInfoBean adds a parent region title and four numbered house-master ratings to
 * the fields of Foreman's bean. Its only derived getter, getParentRegionCodeTitle, prefers the
 * foreman's own region title. HouseProjectInfoBean carries the project's id, title, size, style,
 * region, picture and two state strings. All other members are plain getters and setters that
 * store and return values unchanged.
 */
package com.lordenor.buildhome.model.v2;

import android.text.TextUtils;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

/**
 * 管家信息
 */

public class ForemanInfo extends BaseResponse<ForemanInfo.ForemanInfoInner> {


    /**
     * Payload holding a single project and a single foreman; each stays null until it is set.
     */
    public static class ForemanInfoInner {
        private HouseProjectInfoBean houseProjectInfo;
        private ForemanInfoBean foremanInfo;

        /**
         * Returns the stored object itself, so setter calls on it change this payload.
         */
        public HouseProjectInfoBean getHouseProjectInfo() {
            return houseProjectInfo;
        }

        public void setHouseProjectInfo(HouseProjectInfoBean houseProjectInfo) {
            this.houseProjectInfo = houseProjectInfo;
        }

        public ForemanInfoBean getForemanInfo() {
            return foremanInfo;
        }

        public void setForemanInfo(ForemanInfoBean foremanInfo) {
            this.foremanInfo = foremanInfo;
        }

        /**
         * A separate type from Foreman.ForemanInner.ForemanInfoBean, so field changes in one bean
         * do not carry over to the other.
         */
        public static class ForemanInfoBean {

            private String userId;
            private String realName;
            /**
             * Fallback region title. It is read only through getParentRegionCodeTitle, which
             * returns it just when regionCodeTitle is null or empty.
             */
            private String parentRegionCodeTitle;
            private String mobile;
            /**
             * Ratings are kept as text; no method parses, rounds or validates them.
             */
            private String allStar;
            private String houseMasterStar;
            private String supervisorStar;
            private String positionalTitles;
            private String workingYear;
            private String regionCodeTitle;
            private String userPic;
            /**
             * Four numbered house-master ratings stored beside houseMasterStar; no method here
             * sums or averages them.
             */
            private String houseMasterStar1;
            private String houseMasterStar2;
            private String houseMasterStar3;
            private String houseMasterStar4;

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

            /**
             * Returns regionCodeTitle when it has text, else parentRegionCodeTitle. Example:
             * region "A" with parent "B" gives "A"; region "" or null with parent "B" gives "B";
             * both null gives null. So the stored parent value cannot be read while
             * regionCodeTitle is set.
             */
            public String getParentRegionCodeTitle() {
                // Calls the getter rather than reading the field, so a subclass override of
                // getRegionCodeTitle would also change this choice.
                if (!TextUtils.isEmpty(getRegionCodeTitle())){
                    return getRegionCodeTitle();
                }
                return parentRegionCodeTitle;
            }

            /**
             * Stores the value raw; the region-title preference is applied only when the value is
             * read.
             */
            public void setParentRegionCodeTitle(String parentRegionCodeTitle) {
                this.parentRegionCodeTitle = parentRegionCodeTitle;
            }

            public String getHouseMasterStar3() {
                return houseMasterStar3;
            }

            public void setHouseMasterStar3(String houseMasterStar3) {
                this.houseMasterStar3 = houseMasterStar3;
            }

            public String getHouseMasterStar2() {
                return houseMasterStar2;
            }

            public void setHouseMasterStar2(String houseMasterStar2) {
                this.houseMasterStar2 = houseMasterStar2;
            }


            public String getHouseMasterStar4() {
                return houseMasterStar4;
            }

            public void setHouseMasterStar4(String houseMasterStar4) {
                this.houseMasterStar4 = houseMasterStar4;
            }

            public String getHouseMasterStar1() {
                return houseMasterStar1;
            }

            public void setHouseMasterStar1(String houseMasterStar1) {
                this.houseMasterStar1 = houseMasterStar1;
            }
        }

        /**
         * Project summary paired with the foreman; all eight fields are strings.
         */
        public static class HouseProjectInfoBean {

            /**
             * Accessed as getHProjectId and setHProjectId, with the h capitalised in the method
             * names.
             */
            private String hProjectId;
            private String title;
            private String area;
            private String houseStyleTitle;
            private String regionCodeTitle;
            private String picture;
            /**
             * Two state values held as raw strings; this class gives them no meaning, default or
             * check.
             */
            private String stepState;
            private String pingState;

            public String getHProjectId() {
                return hProjectId;
            }

            public void setHProjectId(String hProjectId) {
                this.hProjectId = hProjectId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }


            /**
             * Area is text, so any unit or number format comes straight from the source.
             */
            public String getArea() {
                return area;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public String getHouseStyleTitle() {
                return houseStyleTitle;
            }

            public void setHouseStyleTitle(String houseStyleTitle) {
                this.houseStyleTitle = houseStyleTitle;
            }

            public String getRegionCodeTitle() {
                return regionCodeTitle;
            }

            public void setRegionCodeTitle(String regionCodeTitle) {
                this.regionCodeTitle = regionCodeTitle;
            }

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public String getStepState() {
                return stepState;
            }

            public void setStepState(String stepState) {
                this.stepState = stepState;
            }

            public String getPingState() {
                return pingState;
            }

            public void setPingState(String pingState) {
                this.pingState = pingState;
            }
        }
    }
}
