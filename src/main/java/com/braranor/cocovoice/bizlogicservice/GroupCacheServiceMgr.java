/*
 * Shares one process-wide synchronized set of group ids; getSet returns that live set itself.
 */
package com.braranor.cocovoice.bizlogicservice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GroupCacheServiceMgr {
    private static Set groupIds = Collections.synchronizedSet(new HashSet());

    public static Set<Long> getSet() {
        return groupIds;
    }

}
