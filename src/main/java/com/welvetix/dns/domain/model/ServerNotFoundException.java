/*
 * Unchecked, so callers need not declare it; ServerService catches it around findServer.
 */
package com.welvetix.dns.domain.model;

public class ServerNotFoundException extends RuntimeException {
}
