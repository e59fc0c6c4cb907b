// Stands in for Fabric Loader's launcher: the dedicated server's main class (KnotServer).
package net.fabricmc.loader.impl.launch.knot;

public final class KnotServer {
    private KnotServer() {
    }

    public static void main(String[] args) {
        Knot.launch("SERVER", args);
    }
}
