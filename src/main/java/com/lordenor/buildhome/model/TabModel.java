/*
 * Base for serializable tab items; each subclass supplies its title text.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

public abstract class TabModel implements Serializable {
    public abstract String getTitle();
}
