/*
 * Parses a reply whose data holds two lists: the step states of a project and its dated reports,
 * each report with its pictures. Callers reach them through getData() of the BaseResponse envelope
 * after checking isSucceed().
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Project steps and the reports of a project.
 */
public class ProjectReport extends BaseResponse<ProjectReport.ProjectReportInner> {

    public static class ProjectReportInner {

        /**
         * Either list stays null when the reply omits it; only the report picture list gets a
         * default.
         */
        private List<HouseProjectStepInfoBean> houseProjectStepInfo;
        private List<HouseProjectReportBean> houseProjectReport;

        public List<HouseProjectStepInfoBean> getHouseProjectStepInfo() {
            return houseProjectStepInfo;
        }

        public List<HouseProjectReportBean> getHouseProjectReport() {
            return houseProjectReport;
        }

        public static class HouseProjectStepInfoBean {

            private String stepName;
            /**
             * The state is kept as the server's string and is not interpreted here.
             */
            private String state;

            public String getStepName() {
                return stepName;
            }

            public String getState() {
                return state;
            }
        }

        public static class HouseProjectReportBean {

            private String reportDate;
            private String title;
            private List<ReportPicListBean> reportPicList;

            public String getReportDate() {
                return reportDate;
            }

            public String getTitle() {
                return title;
            }

            /**
             * On the first call with no list from the reply, creates an empty list and keeps it,
             * so callers can iterate without a null check.
             */
            public List<ReportPicListBean> getReportPicList() {
                if (reportPicList == null) {
                    reportPicList = new ArrayList<>();
                }
                return reportPicList;
            }

            public static class ReportPicListBean {

                private String picture;

                public String getPicture() {
                    return picture;
                }
            }
        }
    }
}
