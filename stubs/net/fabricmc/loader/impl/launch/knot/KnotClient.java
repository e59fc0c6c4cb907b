// Stands in for Fabric Loader's launcher: the client's main class (KnotClient).
package net.fabricmc.loader.impl.launch.knot;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) {
        Knot.launch("CLIENT", args);
    }
}
