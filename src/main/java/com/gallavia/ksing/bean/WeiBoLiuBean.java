/*
 * Serializable bean carrying only a data type string, empty by default.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;

public class WeiBoLiuBean implements Serializable {

    public String datatype = "";
}
