// Stand-in for the JavaScript runtime's RuntimeHelper (the runtime itself is absent; see README).
package com.tns;

import android.content.Context;

/** Starts the runtime for an application process. */
public final class RuntimeHelper {
    private RuntimeHelper() {
    }

    /**
     * Loads the script side: the class {@code <package>.script.Main} (a Runnable), which registers the scripts of the
     * application's classes with {@link Runtime#register}. Gives null, and leaves the runtime down, when the
     * application ships no scripts.
     */
    public static Runtime initRuntime(Context application) {
        Runnable main;
        try {
            main = (Runnable) Class.forName(application.getPackageName() + ".script.Main").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the script side", e);
        }
        return Runtime.start(main);
    }
}
