/*
 * Stores servers by UUID and finds one by its DNS pair. That lookup maps gateway events back to
 * stored servers.
 */
package com.welvetix.dns.domain.model;

import java.util.List;
import java.util.UUID;

public interface ServerRepository {

    void removeServer(UUID id);

    void addServer(Server server);

    List<Server> getServers();

    Server getServer(UUID id);

    Server findServer(String dns1, String dns2);

    void clearServers();
}
