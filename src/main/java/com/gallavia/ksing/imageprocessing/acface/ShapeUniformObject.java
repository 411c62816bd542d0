/*
 * Names one uniform with its kind (point, float or untyped), a width and height, and an index that
 * defaults to -1; toString prints the name and size, e.g. "name: f0; 1.000000x2.000000".
 */
package com.gallavia.ksing.imageprocessing.acface;

public class ShapeUniformObject {

    public enum UniformObjType {
        POINT,
        FLOAT,
        NO_TYPE
    }

    String name = null;
    UniformObjType type = UniformObjType.NO_TYPE;
    float width;
    float height;
    int index = -1;

    public ShapeUniformObject(String name){
        this.name = name;
        this.type = UniformObjType.NO_TYPE;
    }

    public ShapeUniformObject(UniformObjType type, String name){
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return String.format("name: %s; %fx%f", name, width, height);
    }
}
