/*
 * Holds one public boolean flag, ok, and can be serialized.
 */
package com.galnevia.koreandrama.api;

import java.io.Serializable;

public class Base implements Serializable {
    public boolean ok;
}
