/*
 * Supplies the current loader target as a constant string, returning "fabric" on every call.
 */
package architectury_inject_Terrano_common_d74466d5f6ba48fcbb9bde247dc9e740_aa845aa887e721c0a19c746de3f7cab0340adfff6c3f0223e00216f8296a1c2bterranocommon150devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
