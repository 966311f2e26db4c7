package com.lordenor.buildhome.model;

import java.io.Serializable;

//type 1点赞了你  2回复了你 3关注了我
public class NewAttentionModel implements Serializable {
    /**
     * An int defaults to 0, which is none of the codes listed above.
     */
    public int type;
}
