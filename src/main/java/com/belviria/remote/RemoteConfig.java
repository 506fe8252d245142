/*
 * Holds the static, writable package name of the service that clients bind to.
 */
package com.belviria.remote;

public class RemoteConfig {
    public static String servicePackage = "com.elreza.race";
}
