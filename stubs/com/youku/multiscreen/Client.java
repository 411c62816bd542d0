package com.youku.multiscreen;

/** Stand-in for the Youku multiscreen SDK's cast device: its name and description. */
public class Client {
    private final String name;
    private final String manufacturer;
    private final String model;
    private final String devFrom;
    private final int bucket;

    public Client(String name, String manufacturer, String model, String devFrom, int bucket) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.model = model;
        this.devFrom = devFrom;
        this.bucket = bucket;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getDevFrom() {
        return devFrom;
    }

    public int getBucket() {
        return bucket;
    }
}
