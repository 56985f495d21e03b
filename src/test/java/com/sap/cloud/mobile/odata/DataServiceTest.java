/*
 * Checks DataService.asyncAction and createRelatedMedia against a provider built as a dynamic
 * proxy, which records each call's arguments and throws when the second argument is null. Two
 * actions run. The first passes content and records its thread; the second passes none, and its
 * exception must reach the error callback. A latch of two waits for both.
 */
package com.sap.cloud.mobile.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    @Test
    public void createsRelatedMediaOffTheCallersThread() throws InterruptedException {
        List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        // Every provider method lands here; args[1] is the second argument, so the call without
        // content fails with "no content".
        DataServiceProvider provider = (DataServiceProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { DataServiceProvider.class }, (proxy, method, args) -> {
                calls.add(args);
                if (args[1] == null) {
                    throw new IllegalStateException("no content");
                }
                return null;
            });
        DataService service = new DataService(provider);
        CsdlDocument metadata = ODataTestData.v4();
        EntityValue parent = EntityValue.ofType(metadata.getEntityType("Demo.Model.Customer"));
        EntityValue child = EntityValue.ofType(metadata.getEntityType("Demo.Model.Order"));
        Property orders = parent.getEntityType().getProperty("Orders");
        Thread[] ran = new Thread[1];
        RuntimeException[] failed = new RuntimeException[1];
        // Each action counts down once: the first on success or error, the second only in its
        // error callback, because it is expected to fail.
        CountDownLatch done = new CountDownLatch(2);
        service.asyncAction(() -> {
            ran[0] = Thread.currentThread();
            service.createRelatedMedia(child, ByteStream.fromBinary(new byte[] { 1 }), parent, orders, HttpHeaders.empty, RequestOptions.none);
        }, done::countDown, e -> done.countDown());
        service.asyncAction(() -> service.createRelatedMedia(child, null, parent, orders, HttpHeaders.empty, RequestOptions.none),
            () -> { }, e -> { failed[0] = e; done.countDown(); });
        // Waits at most five seconds for both actions.
        done.await(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), ran[0]);
        // The child is linked to the parent entity and the Orders property.
        assertSame(parent, child.getParentEntity());
        assertSame(orders, child.getParentProperty());
        assertEquals(2, calls.size());
        assertEquals("no content", failed[0].getMessage());
    }
}
