package com.melrizo.player.util;

import java.util.Collections;
import java.util.Set;

/**
 * Ids of the accounts whose devices run in admin mode. None is known here, so no device does.
 */
public abstract class AdminAccounts {
    public static final Set<String> accountIds = Collections.emptySet();
}
