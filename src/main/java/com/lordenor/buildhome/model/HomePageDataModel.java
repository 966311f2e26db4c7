/*
 * Bundles the banner, topic and designer lists of one home page reply; designerList starts empty
 * rather than null.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the old home page.
 */
public class HomePageDataModel implements Serializable {

    public List<HomeRunPicModel> runPicList;
    public List<HomeTalkSubJectModel> talkSubjectList;
    public List<DesignerModel> designerList = new ArrayList<>();
    public int userType;
}
