// Stand-in for Meituan Robust's PatchProxy (hot-patch service), in the five-argument form this code
// calls: it asks whether a patch replaces a method. No patch is loaded here, so every call gives
// null and the original method body runs.
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object thisObj, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        // Always null in this stub, while Robust returns a PatchProxyResult whose isSupported is
        // false when no patch applies.
        return null;
    }
}
