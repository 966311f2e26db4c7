/*
 * Parses a reply that lists a project's construction steps, each with id, name, state, report
 * title and pictures. setState lets the client change a step's state on the parsed object without
 * a new request.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Construction steps of a project with their acceptance state and pictures.
 */
public class ProjectStepInfo extends BaseResponse<ProjectStepInfo.ProjectStepInfoInner> {

    public static class ProjectStepInfoInner {

        private List<StepInfoBean> stepInfo;

        /**
         * Returns null when the reply had no stepInfo; unlike the picture list, this list gets no
         * default.
         */
        public List<StepInfoBean> getStepInfo() {
            return stepInfo;
        }

        public static class StepInfoBean {

            private String stepReportTitle;
            private String stepName;
            private String stepId;
            private String state;
            private List<StepReportPicBean> stepReportPic;

            public String getStepReportTitle() {
                return stepReportTitle;
            }

            public String getStepName() {
                return stepName;
            }

            public String getStepId() {
                return stepId;
            }

            public String getState() {
                return state;
            }

            /**
             * The only setter here; it changes only the parsed object in memory.
             */
            public void setState(String state) {
                this.state = state;
            }

            /**
             * Replaces a missing picture list with an empty one kept on the object, so later calls
             * return that same list.
             */
            public List<StepReportPicBean> getStepReportPic() {
                if (stepReportPic == null) {
                    stepReportPic = new ArrayList<>();
                }
                return stepReportPic;
            }

            public static class StepReportPicBean {

                private String picture;

                public String getPicture() {
                    return picture;
                }
            }
        }
    }
}
