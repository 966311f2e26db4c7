/*
 * Response type whose BaseResponse payload is a BuildingProjectInner: a count, a list of house
 * projects and a list of step entries. Each nested bean is a plain holder with private fields and
 * matching getters and setters, and no method checks or converts values. The getters return the
 * stored list references, so a caller that edits a returned list changes this object's data.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.List;

/**
 * 在建项目
 */

public class BuildingProject extends BaseResponse<BuildingProject.BuildingProjectInner> {

    /**
     * Payload object; each field stays null unless it is set.
     */
    public static class BuildingProjectInner {

        /**
         * The count is kept as text, so callers parse it themselves and must handle a null or
         * non-numeric value.
         */
        private String allcount;
        private List<HouseProjectBean> houseProject;
        /**
         * Step entries, each pairing a stepId with a stepIdName.
         */
        private List<StepIdInfoBean> stepIdInfo;

        public String getAllcount() {
            return allcount;
        }

        public void setAllcount(String allcount) {
            this.allcount = allcount;
        }

        /**
         * Returns the stored list itself, or null if none was set.
         */
        public List<HouseProjectBean> getHouseProject() {
            return houseProject;
        }

        public void setHouseProject(List<HouseProjectBean> houseProject) {
            this.houseProject = houseProject;
        }

        public List<StepIdInfoBean> getStepIdInfo() {
            return stepIdInfo;
        }

        public void setStepIdInfo(List<StepIdInfoBean> stepIdInfo) {
            this.stepIdInfo = stepIdInfo;
        }

        /**
         * One project row: id, region, title, picture, area, style, and both a stepId and a
         * current step name.
         */
        public static class HouseProjectBean {

            private String id;
            private String regionCodeTitle;
            private String title;
            private String picture;
            private String area;
            private String houseStyleTitle;
            /**
             * Held separately from stepName; neither getter falls back on the other.
             */
            private String nowStepName;
            /**
             * Has the same field name as StepIdInfoBean.stepId, so a project can be matched to a
             * step entry by comparing these strings.
             */
            private String stepId;

            private String stepName;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getHouseStyleTitle() {
                return houseStyleTitle;
            }

            public void setHouseStyleTitle(String houseStyleTitle) {
                this.houseStyleTitle = houseStyleTitle;
            }

            public String getArea() {
                return area;
            }

            public void setArea(String area) {
                this.area = area;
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

            public String getStepId() {
                return stepId;
            }

            public void setStepId(String stepId) {
                this.stepId = stepId;
            }

            public String getNowStepName() {
                return nowStepName;
            }

            public void setNowStepName(String nowStepName) {
                this.nowStepName = nowStepName;
            }

            public String getStepName() {
                return stepName;
            }

            public void setStepName(String stepName) {
                this.stepName = stepName;
            }
        }

        /**
         * Pairs a step id string with its display name.
         */
        public static class StepIdInfoBean {

            private String stepId;
            private String stepIdName;

            public String getStepId() {
                return stepId;
            }

            public void setStepId(String stepId) {
                this.stepId = stepId;
            }

            public String getStepIdName() {
                return stepIdName;
            }

            public void setStepIdName(String stepIdName) {
                this.stepIdName = stepIdName;
            }


        }
    }
}
