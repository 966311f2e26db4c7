package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of cases.
 */
public class HomeCaseTotalModel implements Serializable {

    public List<HomeCaseModel> list;
}
