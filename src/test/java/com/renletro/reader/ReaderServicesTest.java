/*
 * Robolectric tests that run the reader manager, result reporting and authorisation against a
 * local DecodeServer built before each test. The setup gives the server one account and points the
 * manager at the server's manage port with that same account, so every test starts from a manager
 * that can reach it. The tests then change only the password, the host table or the centre host,
 * and check the codes the services return.
 */
package com.renletro.reader;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

import reader.DecodeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderServicesTest {
    private DecodeServer server;
    private ReaderManagerService manager;

    @Before
    public void centre() throws Exception {
        // The server knows the account acct/pw. The manager below gets the same pair, so a later
        // change of the password alone makes the account unknown to the server.
        server = new DecodeServer(AppSettings.INSTANCE.getKey()).account("acct", "pw");
        manager = ReaderManagerService.iniManager(RuntimeEnvironment.getApplication()).setManagerInfo(new ManagerInfo());
        // Only the loopback manage port is given here. The decode port is expected to come back
        // inside the fetched server list.
        manager.intManagerHost("127.0.0.1", server.managePort).intManagerAccess("acct", "pw");
    }

    /** The server list is fetched, probed and cached; a file is uploaded; a wrong account gets -2. */
    @Test
    public void serverListAndUpload() throws Exception {
        assertEquals(0, manager.getService(true));
        ReaderServerInfo s = (ReaderServerInfo) manager.servers().get(0);
        assertEquals("127.0.0.1:" + server.decodePort + " mport " + server.managePort,
                s.host() + ":" + s.port() + " mport " + s.mport());
        assertTrue(s.priority() >= 0);
        // The first listed server, the one just checked, is expected to be the one fastServer
        // picks after probing.
        assertEquals(s, manager.fastServer());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
        try (FileWriter w = new FileWriter(f)) {
            w.write("decode log");
        }
        assertEquals(0, manager.upload(f));
        assertEquals("decode log", new String(server.files.get("log.txt"), "UTF-8"));
        // Only the password changes, so the -2 from getService and the -4 from upload come from
        // the refused account and not from an unreachable host.
        manager.intManagerAccess("acct", "wrong");
        assertEquals(-2, manager.getService());
        assertEquals(-4, manager.upload(f));
    }

    /** A read's result is reported to the report host, encrypted with the report key. */
    @Test
    public void resultIsReported() throws Exception {
        // hostAddresses and defaultPort are shared by later code. Clearing the table and setting
        // both to the server's HTTP port makes the report land in server.results.
        AppSettings.INSTANCE.hostAddresses.clear();
        AppSettings.INSTANCE.hostAddresses.put("127.0.0.1:" + server.httpPort, "127.0.0.1");
        AppSettings.defaultPort = server.httpPort;
        ManagerInfo info = new ManagerInfo().appid("app").key("k").deviceSn("SN1");
        ReaderUtil.uploadResult(-6, info);
        JSONObject r = server.results.get(0);
        assertEquals(-6, r.getInt("CODE"));
        // The message pairs the code with its text, as "-6:" plus the text for -6.
        assertEquals("-6:读取身份证出错,请不要移动身份证", r.getString("MESSAGE"));
        assertEquals("SN1 app k", r.getString("READER_SERIAL") + " " + r.getString("APP_ID") + " " + r.getString("ACCESS_ID"));
    }

    /** Authorisation: a known account gets a token from the centre; an unknown one gets its refusal; none asked without a centre. */
    @Test
    public void authorisation() {
        ManagerInfo info = manager.getManagerInfo().authorise(true);
        assertEquals(0, ReaderAuth.INSTANCE.reqAuth(info));
        assertNotEquals("", info.token());
        info.accessPassword("wrong");
        assertEquals(2, ReaderAuth.INSTANCE.requestAuth(info));
        // The same wrong password gives 0 once the host is null, unlike the 2 above.
        assertEquals(0, ReaderAuth.INSTANCE.requestAuth(info.host(null)));
    }
}
