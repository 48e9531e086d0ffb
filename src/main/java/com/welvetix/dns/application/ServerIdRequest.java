/*
 * Carries the id of the stored server to connect to.
 */
package com.welvetix.dns.application;

import java.util.UUID;

public class ServerIdRequest {

    public final UUID id;

    public ServerIdRequest(UUID id) {
        this.id = id;
    }

}
