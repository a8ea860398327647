// Stand-in for Meituan Robust's PatchProxyResult (hot-patch service): the value a patch returns in
// place of the original method body.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}
