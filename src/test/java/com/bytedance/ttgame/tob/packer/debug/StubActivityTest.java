/*
 * Takes each generated stub activity through its full Robolectric lifecycle, since setup runs
 * create, start and resume, and checks that each one reports the debug plugin's package name.
 */
package com.bytedance.ttgame.tob.packer.debug;

import static org.junit.Assert.assertEquals;

import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubActivityTest {
    @Test
    public void eachProxyActivityHostsTheDebugPlugin() {
        // Two loops, because the stubs split across two proxy base classes and each list is typed
        // to its own base.
        for (Class<? extends GenerateProxyActivity> c : List.of(StubActivity.Activity.class, StubActivity.Activity_T.class))
            assertEquals("gbsdk.plugin.debug", Robolectric.buildActivity(c).setup().get().getPluginPkgName());
        for (Class<? extends GenerateProxyAppCompatActivity> c : List.of(StubActivity.AppCompat.class,
                StubActivity.AppCompat_Portrait.class, StubActivity.AppCompat_T.class))
            assertEquals("gbsdk.plugin.debug", Robolectric.buildActivity(c).setup().get().getPluginPkgName());
    }
}
