/*
 * Links a view to the domain. It reads and changes stored servers and excluded apps through
 * repositories, starts and stops the VPN through the gateway, and turns domain objects into DTOs
 * for the view. Gateway events reach a listener registered in the constructor and are passed on to
 * the current view only when one is set. Excluded apps are kept as package names, and
 * getExcludedApps also drops stored names that are no longer installed.
 */
package com.welvetix.dns.application;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvetix.dns.domain.model.App;
import com.welvetix.dns.domain.model.ExcludedAppsRepository;
import com.welvetix.dns.domain.model.InstalledAppsRepository;
import com.welvetix.dns.domain.model.Server;
import com.welvetix.dns.domain.model.ServerNotFoundException;
import com.welvetix.dns.domain.model.ServerRepository;
import com.welvetix.dns.domain.model.VpnGateway;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerService {

    private final InstalledAppsRepository appRepository;
    private final ServerRepository serverRepository;
    private final ExcludedAppsRepository excludedAppsRepository;
    private final VpnGateway vpnGateway;
    private final Gson gson;

    /**
     * Set by setView and may be null. The listener callbacks check for null, but addServer and
     * removeServer call it directly, so a view must be set before either is used.
     */
    private ServerView view;

    public ServerService(VpnGateway vpnGateway, ServerRepository serverRepository, InstalledAppsRepository appRepository, ExcludedAppsRepository excludedAppsRepository) {
        // Gson applies the underscore naming policy only to fields without @SerializedName. The
        // Server and ServerDto fields all carry explicit names, which take precedence.
        this.gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        this.appRepository = appRepository;
        this.serverRepository = serverRepository;
        this.excludedAppsRepository = excludedAppsRepository;
        this.vpnGateway = vpnGateway;
        // Each callback turns one gateway event into a view call and does nothing while no view is
        // attached.
        vpnGateway.setListener(new VpnGateway.VpnListener() {

            @Override
            public void onConnected() {
                if (view != null) {
                    view.showConnected();
                }
            }

            @Override
            public void onDnsChanged(String dns1, String dns2) {
                Log.d("ServerService", "onDnsChanged");
                if (view != null) {
                    try {
                        // Maps the live DNS pair back to a stored server. If no server matches,
                        // findServer throws ServerNotFoundException, which is only printed, and
                        // the view is not updated.
                        Server server = ServerService.this.serverRepository.findServer(dns1, dns2);
                        view.showServerChanged(toServerDto(server));
                    } catch (ServerNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnected() {
                Log.d("ServerService", "onDnsDefault");
                if (view != null) {
                    view.showDefaultDns();
                }
            }

            @Override
            public void onStatusReceived(String dns1, String dns2) {
                Log.d("ServerService", "onServerStatus");
                if (view != null) {
                    // Stays null when findServer throws. The gateway adapter reports null and null
                    // when not connected, so the view gets null as the status in that case.
                    ServerDto server = null;
                    try {
                        server = toServerDto(serverRepository.findServer(dns1, dns2));
                    } catch (ServerNotFoundException e) {
                    }
                    view.showServerStatus(server);
                }
            }
        });
    }

    private AppDto toAppDto(App app) {
        AppDto dto = new AppDto();
        dto.icon = app.getIcon();
        dto.label = app.getLabel();
        dto.name = app.getName();
        return dto;
    }

    /**
     * Converts by round-tripping through JSON rather than copying fields. Gson writes the server's
     * private fields under their serialized names and reads them back into the ServerDto fields
     * with the same names.
     */
    private ServerDto toServerDto(Server server) {
        return gson.fromJson(gson.toJson(server), ServerDto.class);
    }

    /**
     * Produces one DTO per installed app, in the order the repository returns them.
     */
    private List<AppDto> loadAppDtos() {
        List<App> apps = appRepository.getApps();
        List<AppDto> dtos = new ArrayList<AppDto>();
        for (App app : apps) {
            dtos.add(toAppDto(app));
        }
        return dtos;
    }

    public ServerDto getServer(UUID serverId) {
        return toServerDto(serverRepository.getServer(serverId));
    }

    public List<ServerDto> getServers() {
        List<Server> servers = serverRepository.getServers();
        List<ServerDto> dtos = new ArrayList<ServerDto>();
        for (Server server : servers) {
            dtos.add(toServerDto(server));
        }
        return dtos;
    }

    /**
     * Reads the excluded package names once, at this call, and passes them with the server's DNS
     * pair to the gateway.
     */
    public void connect(ServerIdRequest request) {
        Server server = serverRepository.getServer(request.id);
        List<String> excludedApps = this.excludedAppsRepository.getExcludedApps();
        vpnGateway.connect(server.getDns1(), server.getDns2(), excludedApps);
    }

    public void setView(ServerView view) {
        this.view = view;
    }

    public void disconnect(DisconnectRequest request) {
        vpnGateway.stop();
    }

    public void setExcludedApps(SetExcludedAppsRequest request) {
        excludedAppsRepository.setExcludedApps(request.excludedApps);
    }

    /**
     * The new Server gets a fresh random id in its constructor. It is stored first and only then
     * reported to the view.
     */
    public void addServer(AddServerRequest request) {
        Server server = new Server(request.displayName, request.dns1, request.dns2);
        serverRepository.addServer(server);
        view.showServerAdded(toServerDto(server));
    }

    public void removeExcludedApps(RemoveExcludedAppsRequest request) {
        excludedAppsRepository.removeExcludedApps(request.excludedApps);
    }

    /**
     * Builds the DTO before removing the server, while getServer can still find the id, so the
     * view gets the removed server's data.
     */
    public void removeServer(RemoveServerRequest request) {
        ServerDto dto = toServerDto(serverRepository.getServer(request.id));
        serverRepository.removeServer(request.id);
        view.showServerRemoved(dto);
    }

    public void requestStatus() {
        vpnGateway.requestStatus();
    }

    /**
     * Clears both stores only; a running VPN is not stopped here.
     */
    public void reset() {
        serverRepository.clearServers();
        excludedAppsRepository.clear();
    }

    /**
     * Returns the installed apps whose name is stored as excluded, and deletes stored names that
     * match no installed app. Example: stored [a, b] and installed [a, c] give result [a],
     * foundNames [a, c], and leftover [b], which is removed from the store.
     */
    public List<AppDto> getExcludedApps() {
        List<AppDto> allApps = loadAppDtos();
        List<String> excludedApps = this.excludedAppsRepository.getExcludedApps();
        List<String> foundNames = new ArrayList<String>();
        List<AppDto> result = new ArrayList<AppDto>();
        for (AppDto dto : allApps) {
            if (excludedApps.contains(dto.name)) {
                result.add(dto);
            }
            foundNames.add(dto.name);
        }
        // removeAll changes the list the repository returned, so that list must be modifiable.
        excludedApps.removeAll(foundNames);
        this.excludedAppsRepository.removeExcludedApps(excludedApps);
        return result;
    }

    /**
     * Gives the complement of getExcludedApps over installed apps, without pruning the store.
     * Example: stored [a, b] and installed [a, c] give [c].
     */
    public List<AppDto> getIncludedApps() {
        List<AppDto> allApps = loadAppDtos();
        List<String> excludedApps = this.excludedAppsRepository.getExcludedApps();
        List<AppDto> result = new ArrayList<AppDto>();
        for (AppDto dto : allApps) {
            if (!excludedApps.contains(dto.name)) {
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Implemented by the UI. It receives gateway events and the results of adding and removing
     * servers.
     */
    public interface ServerView {

        /**
         * The server is null when the gateway reports a DNS pair that matches no stored server.
         */
        void showServerStatus(ServerDto server);

        void showServerChanged(ServerDto server);

        void showServerAdded(ServerDto server);

        void showServerRemoved(ServerDto server);

        void showConnected();

        void showDefaultDns();
    }
}
