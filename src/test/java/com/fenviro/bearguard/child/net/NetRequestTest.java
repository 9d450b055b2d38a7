package com.fenviro.bearguard.child.net;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.user.LoginResult;
import com.fenviro.bearguard.child.util.LoginDeviceUtils;
import com.fenviro.bearguard.child.util.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    /** Runs the request as the screens do (start() with a callback on the UI thread) and waits for the answer. */
    private static class Answer implements Callback {
        /**
         * Set by whichever callback arrives. The wait in run() ends as soon as either one is set.
         */
        Response response;
        ErrorArgs error;

        /**
         * Fails the test if no callback arrives within TestSupport.waitFor's limit. Returns this
         * so a test can read response or error in one expression.
         */
        Answer run(UrlRequest request) throws Exception {
            request.callback(this).start();
            assertTrue(TestSupport.waitFor(() -> response != null || error != null));
            return this;
        }

        @Override
        public void onSuccess(UrlRequest urlRequest, Response response, Object extraData) {
            this.response = response;
        }

        @Override
        public void onFailure(UrlRequest urlRequest, ErrorArgs error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() {
        TestSupport.device();
    }

    @Test
    public void loginSucceedsOnlyAfterTheParentBindsTheCode() throws Exception {
        Response codeReply = new Answer().run(NetRequest.getLoginCode(TestSupport.DEVICE_ID)).response;
        String code = JsonParse.parseLoginCode(codeReply.getData());
        assertEquals(ServerStandIn.latestLoginCode(), code);
        assertEquals(TestSupport.DEVICE_ID, ServerStandIn.lastForm("child/makeChildOrCode").get("deviceId"));

        UrlRequest login = NetRequest.login(code, LoginDeviceUtils.getDeviceInfo(RuntimeEnvironment.getApplication()), "[]");
        // Before the parent binds the code, the server answers this login with a non-zero status.
        assertFalse(JsonParse.parseLogin(login.execute().getSyncCallResult().getResponse().getData()).status == 0);

        // The same UrlRequest is executed a second time, as a device polling for the bind would
        // do.
        int childId = ServerStandIn.bindLoginCode(code);
        LoginResult result = JsonParse.parseLogin(login.execute().getSyncCallResult().getResponse().getData());
        assertEquals(0, result.status);
        assertEquals(childId, result.userId);
        assertEquals(ServerStandIn.childToken(), result.token);
        assertEquals(ServerStandIn.PARENT_PHONE, result.userName);
    }

    @Test
    public void failuresReachOnFailureWithErrorArgs() throws Exception {
        TestSupport.login();
        // Only the next call fails; the call after it checks that the failure does not stick.
        ServerStandIn.failNext(500);
        ErrorArgs error = new Answer().run(NetRequest.queryUserState()).error;
        assertEquals(500, error.response.getCode());
        assertNull(error.e);
        // the next call goes through again
        assertNotNull(new Answer().run(NetRequest.queryUserState()).response);

        // nothing listening: no response, the exception instead
        error = new Answer().run(new UrlRequest().post("http://127.0.0.1:1/", new Body())).error;
        assertNull(error.response);
        assertNotNull(error.e);
    }

    @Test
    public void aCallCanceledWhileItWaitsEndsAsFailed() throws Exception {
        // Port 0 lets the system pick a free port. The socket accepts connections into its backlog
        // but never reads or answers, so the request waits until it is canceled.
        try (ServerSocket silent = new ServerSocket(0)) {
            UrlRequest request = new UrlRequest().post("http://127.0.0.1:" + silent.getLocalPort() + "/", new Body());
            new Thread(() -> {
                // The delay lets execute() reach its wait before cancel() runs.
                ThreadUtils.sleep(500);
                request.cancel();
            }).start();
            // execute() returns after the cancel instead of blocking, and a canceled call counts
            // as not successful.
            assertFalse(request.execute().getSyncCallResult().isSuccessful());
        }
    }
}
