/*
 * Response type whose payload is a project list plus a count kept as text, all in public fields
 * without accessors.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.List;

/**
 * 在建项目
 */

public class HouseProject extends BaseResponse<HouseProject.HouseProjectInner>{

    public static class HouseProjectInner{

        public List<HouseProjectBean> houseProject;
        public String allcount;


        /**
         * Like the project bean in BuildingProject, but carries stepState where that bean has
         * stepId and stepName.
         */
        public static class HouseProjectBean {

            public String id;
            public String regionCodeTitle;
            public String title;
            public String picture;
            public String area;
            public String houseStyleTitle;
            public String nowStepName;
            public String stepState;
        }
    }
}
