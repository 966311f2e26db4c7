package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the old home feed; type 1..7 picks the row kind.
 */
public class MainModel implements Serializable {

    public int type;
    public int index;
    public List<HomeRunPicModel> runPicList;
    public List<HomeTalkSubJectModel> talkSubjectList;
    public DesignerModel designerModel;
    public HomeCaseModel caseModel;
}
