// Stand-in for the JavaScript runtime (a V8 engine running the app's script bundle, absent here; see README).
// Each Java instance of a generated class is bound to a Java implementation of its script side, a Script, and every
// callJSMethod is dispatched to it by method name and arguments.
package com.tns;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Runtime {
    /** The script side of one bound instance. */
    public interface Script {
        /** Runs the script's method of that name with the arguments the Java side passed; gives its result. */
        Object call(String method, Object[] args);
    }

    private static final Map<Class<?>, Function<Object, Script>> scripts = new ConcurrentHashMap<>();
    private static final Map<Object, Script> bound = Collections.synchronizedMap(new WeakHashMap<>());
    private static final ThreadLocal<Script> pending = new ThreadLocal<>();
    private static volatile boolean initialized;

    private Runtime() {
    }

    /** Loads the script side: its main module registers the scripts. */
    static Runtime start(Runnable main) {
        main.run();
        initialized = true;
        return new Runtime();
    }

    /** True once the script side was loaded. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** The real runtime starts its event loop here; the stand-in's scripts run only when called, so nothing is left. */
    public void run() {
    }

    /** Registers the script of a Java class (and of its subclasses): a factory given each new instance. */
    public static void register(Class<?> type, Function<Object, Script> script) {
        scripts.put(type, script);
    }

    /**
     * What a script's {@code new X({...})} does for a generated class that implements a Java interface: constructs
     * the instance bound to the given script object.
     */
    public static <T> T newInstance(Supplier<T> constructor, Script script) {
        pending.set(script);
        try {
            return constructor.get();
        } finally {
            pending.remove();
        }
    }

    /** Binds a new instance to its script. */
    public static void initInstance(Object instance) {
        scriptOf(instance);
    }

    /** Calls the script's method of that name; fails as the real runtime does when the instance has no script. */
    public static Object callJSMethod(Object target, String jsMethodName, Class<?> returnType, Object... args) {
        return scriptOf(target).call(jsMethodName, args);
    }

    /**
     * What a script does to call the Android super implementation of a method its generated class overrides (the
     * generated classes never call super themselves): runs the nearest superclass's method of that name and argument
     * count, skipping the override.
     */
    public static Object callSuper(Object target, String method, Object... args) {
        for (Class<?> type = target.getClass(); type.getSuperclass() != null; type = type.getSuperclass()) {
            if (find(type, method, args, false) == null) {
                continue;
            }
            Method parent = find(type.getSuperclass(), method, args, true);
            if (parent == null) {
                break;
            }
            try {
                MethodHandle handle = MethodHandles.privateLookupIn(type, MethodHandles.lookup())
                        .findSpecial(parent.getDeclaringClass(), method,
                                MethodType.methodType(parent.getReturnType(), parent.getParameterTypes()), type);
                Object[] all = new Object[args.length + 1];
                all[0] = target;
                System.arraycopy(args, 0, all, 1, args.length);
                return handle.invokeWithArguments(all);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no super implementation of " + method + " for " + target.getClass().getName());
    }

    private static Method find(Class<?> type, String name, Object[] args, boolean inherited) {
        for (Class<?> c = type; c != null; c = inherited ? c.getSuperclass() : null) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && !m.isBridge() && accepts(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Script scriptOf(Object instance) {
        synchronized (bound) {
            Script script = bound.get(instance);
            if (script != null) {
                return script;
            }
            script = pending.get();
            if (script != null) {
                pending.remove();
                bound.put(instance, script);
                return script;
            }
            for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
                Function<Object, Script> factory = scripts.get(type);
                if (factory == null) {
                    for (Class<?> i : type.getInterfaces()) {
                        factory = factory == null ? scripts.get(i) : factory;
                    }
                }
                if (factory != null) {
                    script = factory.apply(instance);
                    bound.put(instance, script);
                    return script;
                }
            }
        }
        throw new IllegalStateException("no script for " + instance.getClass().getName());
    }
}
