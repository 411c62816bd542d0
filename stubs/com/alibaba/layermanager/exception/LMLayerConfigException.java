// Stand-in for Alibaba layermanager's LMLayerConfigException (missing from the repo): a layer
// configuration that cannot be loaded or parsed.
package com.alibaba.layermanager.exception;

public class LMLayerConfigException extends Exception {
    public LMLayerConfigException(String message) {
        super(message);
    }
}
