// Stand-in for Meituan Robust's ChangeQuickRedirect (hot-patch service): the redirect a loaded patch
// installs in a patched class's static field. No patch is loaded here, so it only names the type.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
