package com.sap.cloud.mobile.foundation;

import static org.junit.Assert.fail;

import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the foundation services' tests: waiting for callbacks that background work posts to
 * the main thread, and a new start of the mobile services for each test.
 */
public final class FoundationTests {
    private FoundationTests() {
    }

    /** Runs the main thread's messages until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out");
    }

    /** MobileServices starts once a process; each test is a new start of the app. */
    public static void allowMobileServicesStart() throws ReflectiveOperationException {
        Field initialized = MobileServices.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(MobileServices.getInstance())).set(false);
    }

    /** Sets a static field, e.g. to forget a singleton a test's process made. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
