/*
 * Carries the id of the stored server that should be removed.
 */
package com.welvetix.dns.application;

import java.util.UUID;

public class RemoveServerRequest {

    public final UUID id;

    public RemoveServerRequest(UUID id) {
        this.id = id;
    }
}
