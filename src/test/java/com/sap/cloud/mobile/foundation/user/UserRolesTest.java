/*
 * Robolectric tests of loading the signed-in user's id, name and roles from the role service on a
 * mock server. The first test runs the whole path: it starts the runtime with UserRoleService and
 * registers a change listener. A SESSION_CREATED application state then makes the service fetch
 * the Me resource and report the old and new user info. The second test calls UserRoles.load
 * directly and checks which answers reach the error callback.
 */
package com.sap.cloud.mobile.foundation.user;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserRolesTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The listener is set through a static method, so it is reset with null after every test.
        UserRoleService.addChangeListenner(null);
    }

    @Test
    public void userRoleServiceLoadsTheUserWhenTheFirstSessionIsCreated() throws Exception {
        FoundationTests.allowMobileServicesStart();
        // The trailing slash is stripped from the server URL, yet the asserted request path still
        // has a single slash before mobileservices.
        SettingsParameters parameters = new SettingsParameters(server.url("/").toString().replaceAll("/$", ""), "app1", "dev1", "1.0");
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(parameters)).build());
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), parameters, UserRoleService.class);
        AtomicReference<UserInfo[]> change = new AtomicReference<>();
        UserRoleService.addChangeListenner((oldInfo, newInfo) -> change.set(new UserInfo[] {oldInfo, newInfo}));
        // The answer to the single Me request: id u1, name Jane, roles admin and user.
        server.enqueue(new MockResponse().setBody("{\"id\":\"u1\",\"userName\":\"Jane\",\"roles\":[\"admin\",\"user\"]}"));

        SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.SESSION_CREATED);

        await(() -> change.get() != null);
        // No user was known before, so the old info is null.
        assertNull(change.get()[0]);
        assertEquals("u1", change.get()[1].getId());
        assertEquals("Jane", change.get()[1].getUserName());
        assertArrayEquals(new String[] {"admin", "user"}, change.get()[1].getRoles());
        assertEquals("/mobileservices/application/app1/roleservice/application/app1/v2/Me", server.takeRequest().getPath());
    }

    @Test
    public void otherAnswersAreErrors() throws Exception {
        // No device id or app version is given; the base URL and app1 are enough for load.
        UserRoles roles = new UserRoles(new OkHttpClient(), new SettingsParameters(server.url("/").toString(), "app1", null, null));
        AtomicReference<Throwable> error = new AtomicReference<>();
        UserRoles.CallbackListener listener = new UserRoles.CallbackListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onError(Throwable exp) {
                error.set(exp);
            }
        };
        // A 201 is not taken as a user answer: load reports an HttpException with that code even
        // though the body is valid JSON.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":\"u1\",\"userName\":\"Jane\"}"));
        roles.load(listener);
        await(() -> error.get() != null);
        // getAndSet(null) clears the error so the next await waits for the second load's own
        // failure.
        assertEquals(201, ((HttpException) error.getAndSet(null)).code());

        // A 200 whose JSON lacks userName fails with a JSONException.
        server.enqueue(new MockResponse().setBody("{\"id\":\"u1\"}"));
        roles.load(listener);
        await(() -> error.get() != null);
        assertTrue(error.get() instanceof JSONException);
    }
}
