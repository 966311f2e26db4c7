/*
 * Carries the bucket, domain, key and token fields as one serializable value.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

public class QiNiuModel implements Serializable {
    public String bucket;
    public String domain;
    public String key;
    public String token;
}
