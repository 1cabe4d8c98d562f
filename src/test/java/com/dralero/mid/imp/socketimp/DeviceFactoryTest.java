/*
 * Checks how DeviceFactory answers on a terminal with no device driver, first with the default
 * model name and then with another one. The PIN pad request throws the unsupported-interface
 * exception, the OLED request gives null, and the customer display throws with a message saying
 * that interface is not implemented.
 */
package com.dralero.mid.imp.socketimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactoryTest {

    @Test
    public void reportsThatTheTerminalHasNoDriver() throws Exception {
        DeviceFactory.setCtx(RuntimeEnvironment.getApplication());
        assertThrows(DeviceFactory.UnsupportInterfaceException.class, DeviceFactory::getPINPadDev);
        assertNull(DeviceFactory.getOledDev());

        // Changing the model name must not change the outcome for either device.
        ShadowBuild.setModel("V8 Pro");
        assertThrows(DeviceFactory.UnsupportInterfaceException.class, DeviceFactory::getPINPadDev);
        assertNull(DeviceFactory.getOledDev());
        assertEquals("未实现客显接口", assertThrows(Exception.class, DeviceFactory::getCustomDisplayDev).getMessage());
    }
}
