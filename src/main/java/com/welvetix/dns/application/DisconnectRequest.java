/*
 * Carries no data; its type alone asks the service to stop the VPN.
 */
package com.welvetix.dns.application;

public class DisconnectRequest {
}
