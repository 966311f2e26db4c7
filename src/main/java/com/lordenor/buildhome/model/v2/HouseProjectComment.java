/*
 * Response type whose payload is a list of project comments plus a count kept as text; every
 * member is a public field.
 */
package com.lordenor.buildhome.model.v2;

import com.lordenor.buildhome.model.v2.base.BaseResponse;

import java.util.List;

/**
 * 住码上精彩
 */

public class HouseProjectComment extends BaseResponse<HouseProjectComment.HouseProjectCommentInner> {

    public static class HouseProjectCommentInner {
        public List<HouseProjectCommentBean> houseProjectComment;
        public String allcount;

        /**
         * One comment: its linked project info, title, four sub-ratings, overall rating, date and
         * pictures. All the ratings are stored as strings.
         */
        public static class HouseProjectCommentBean {

            public HProjectInfoBean hProjectInfo;
            public String title;
            public String subCommStar1;
            public String subCommStar2;
            public String subCommStar3;
            public String subCommStar4;
            public String commentDate;
            public String commentStar;
            public List<Pic> commentPicList;

            /**
             * A comment picture; its index is an int, unlike the string indexes in ServiceInfo's
             * picture beans.
             */
            public static class Pic {

                public String picture;
                public int index;
            }

            /**
             * Project and master details attached to a comment.
             */
            public static class HProjectInfoBean {

                public String picPath;
                public String title;
                public String subTitle;
                public String masterMobile;
                public String masterName;
                public String masterPicPath;
            }
        }
    }
}
