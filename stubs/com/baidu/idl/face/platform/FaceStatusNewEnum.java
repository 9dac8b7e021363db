// Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served by a registry).
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
