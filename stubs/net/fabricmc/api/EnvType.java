// Stand-in for Fabric Loader's EnvType: which side the program runs as.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
