package com.lordenor.buildhome.model;

import java.io.Serializable;

//type 1点赞提问  2点赞回答 3回答提问 4回复回答
public class ReceivedCommentsModel implements Serializable {
    /**
     * An unset int reads as 0, which matches none of the listed codes.
     */
    public int type;
}
