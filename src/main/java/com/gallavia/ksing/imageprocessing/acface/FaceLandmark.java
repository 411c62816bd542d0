/*
 * Pairs a landmark name with its index; the fields are package-visible and read only through the
 * getters here.
 */
package com.gallavia.ksing.imageprocessing.acface;

/**
 * A named landmark and its position in ACFaceResourceHelper.ITEM_TABLE.
 */
public class FaceLandmark {

    String name;
    int index;

    public FaceLandmark(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
