package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A banner picture; runCmd tells what a tap opens.
 */
public class HomeRunPicModel implements Serializable {

    public String image;
    public String runCmd;
}
