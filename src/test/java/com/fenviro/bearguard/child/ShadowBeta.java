package com.fenviro.bearguard.child;

import com.tencent.bugly.beta.Beta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Bugly's upgrade check (检查更新) in the tests and the start: it would ask Tencent's
 * upgrade server, so checkUpgrade does nothing here. Beta's superclass fails the JVM's bytecode
 * verifier as it stands; robolectric.properties has Robolectric instrument com.tencent.bugly, which
 * writes its classes out again with the frames the verifier wants.
 */
@Implements(Beta.class)
public class ShadowBeta {

    /**
     * With an empty body, every call to Beta.checkUpgrade in the tests and the start returns at
     * once.
     */
    @Implementation
    protected static void checkUpgrade() {
    }
}
