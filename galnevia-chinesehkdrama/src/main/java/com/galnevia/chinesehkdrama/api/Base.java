/*
 * A serializable bean holding a single ok flag.
 */
package com.galnevia.chinesehkdrama.api;

import java.io.Serializable;

public class Base implements Serializable {

    public boolean ok;

}
