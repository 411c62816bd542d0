/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), which is not served: no camera detection runs; a liveness check reports that no face was found in its time. */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadRight, HeadLeft, HeadUp, HeadDown
}
