/*
 * Tests the API client against a local ApiServer, pointing the api.url system property at it for
 * the length of each test. Each handler callback is recorded as a string in calls, so tests can
 * check both the order and the content of the answers. Some tests post real requests and poll with
 * await until the answers arrive. Others feed raw response bodies straight into the handler's
 * onSuccess and onFailure, with no network involved.
 */
package sk.talberel.photo.editor.comunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sk.talberel.photo.editor.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the app's static state, which Robolectric keeps from one test to the next.
        TestSupport.reset();
        server = new ApiServer();
        // This must be set before any post in a test, because it is the only link between the
        // client calls and this server.
        System.setProperty("api.url", server.getUrl());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a later test from reaching a server that has been stopped.
        System.clearProperty("api.url");
        server.stop();
    }

    /**
     * Success is recorded as "success code data" and errors as "error code message". The string
     * keeps only the parts the assertions compare.
     */
    private ApiResponseHandler handler(Alert.AlertType type) {
        return new ApiResponseHandler(type) {
            @Override
            public void requestSuccess(String status_code, String message, JSONObject data) {
                calls.add("success " + status_code + " " + data);
            }

            @Override
            public void requestError(String status_code, String message, JSONObject data) {
                calls.add("error " + status_code + " " + message);
            }
        };
    }

    /**
     * Polls at most 200 times at 25 ms each, about five seconds in all. Each round idles the main
     * looper so callbacks posted to it run. A timeout does not fail here; the calls.get that
     * follows fails instead.
     */
    private void await(int answers) throws InterruptedException {
        for (int i = 0; i < 200 && calls.size() < answers; i++) {
            Thread.sleep(25);
            TestSupport.idle();
        }
    }

    @Test
    public void postSendsJsonWithTheAppAndHandsOnTheAnswer() throws Exception {
        // The expected answer is the sent body echoed back, with an "app" key added that holds the
        // package name.
        ApiClient.post("photos", new JSONObject().put("n", 1), handler(Alert.AlertType.Toast));
        await(1);
        assertEquals("success 200 {\"n\":1,\"app\":\"sk.talberel.photo.editor\"}", calls.get(0));
        // A Toast handler shows nothing when the request succeeds.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkItWarnsFirstInTheGivenType() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the client see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApiClient.post("photos", new JSONObject(), handler(Alert.AlertType.None));
        assertNull(ShadowToast.getTextOfLatestToast());
        ApiClient.post("photos", new JSONObject(), handler(Alert.AlertType.None), Alert.AlertType.Toast);
        // The three-argument post stays silent; the four-argument post warns in the alert type it
        // is given.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // the requests still go out
        await(2);
        // Index 1 is the second post, whose empty body comes back with only the app key.
        assertEquals("success 200 {\"app\":\"sk.talberel.photo.editor\"}", calls.get(1));
    }

    private static byte[] body(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void handlerRoutesByStatusAndShowsFailuresInItsType() {
        ApiResponseHandler toast = handler(Alert.AlertType.Toast);
        // The handler gets the status_code from the body, 201, rather than the HTTP 200.
        toast.onSuccess(200, null, body("{\"status\":\"OK\",\"data\":{},\"message\":\"m\",\"status_code\":\"201\"}"));
        // Status "Error" routes the answer to requestError, together with its message.
        toast.onSuccess(200, null, body("{\"status\":\"Error\",\"data\":{},\"message\":\"bad\",\"status_code\":\"400\"}"));
        assertEquals("[success 201 {}, error 400 bad]", calls.toString());

        String failed = "Communication with the server failed";
        // A body that cannot be parsed shows the failure toast and reaches neither callback.
        toast.onSuccess(200, null, body("not json"));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        handler(Alert.AlertType.None).onSuccess(200, null, body("{\"status\":\"maybe\",\"data\":{},\"message\":\"\",\"status_code\":\"200\"}"));
        // A None handler shows nothing for an unknown status, so the toast count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());

        toast.onSuccess(200, null, body("{\"status\":\"maybe\",\"data\":{},\"message\":\"\",\"status_code\":\"200\"}"));
        toast.onSuccess(200, null, body("{\"status\":\"ok\",\"data\":{},\"message\":\"\"}"));
        toast.onFailure(500, null, null, new Exception());
        // The unknown status, the lowercase "ok" without a status_code, and onFailure each add one
        // toast, taking the count from 1 to 4. None of them adds to calls.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls.size());
    }
}
