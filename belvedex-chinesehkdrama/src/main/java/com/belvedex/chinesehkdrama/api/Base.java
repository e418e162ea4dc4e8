/*
 * Serializable base class holding a single public ok flag.
 */
package com.belvedex.chinesehkdrama.api;

import java.io.Serializable;

public class Base implements Serializable {
    public boolean ok;
}
