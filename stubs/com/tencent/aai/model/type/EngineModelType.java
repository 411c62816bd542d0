package com.tencent.aai.model.type;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): recognition engine models. */
public enum EngineModelType {
    EngineModelType16K("16k_0");

    private final String type;

    EngineModelType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
