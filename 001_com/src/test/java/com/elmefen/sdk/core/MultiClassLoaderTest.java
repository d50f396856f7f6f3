package com.elmefen.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MultiClassLoaderTest {

    /** A loader that answers one class name with the given class. */
    private static ClassLoader answering(final Class<?> answer) {
        return new ClassLoader(null) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                if ("plugin.Pay".equals(name)) {
                    return answer;
                }
                throw new ClassNotFoundException(name);
            }
        };
    }

    @Test
    public void newestLoaderAnswersFirstUntilRemoved() throws Exception {
        ClassLoader first = answering(String.class);
        ClassLoader second = answering(Integer.class);
        MultiClassLoader loader = new MultiClassLoader(first);
        loader.addClassLoader(second);
        assertEquals(Integer.class, loader.loadClass("plugin.Pay"));
        loader.removeClassLoader(second);
        assertEquals(String.class, loader.loadClass("plugin.Pay"));
        loader.removeClassLoader(first);
        try {
            loader.loadClass("plugin.Pay");
            fail("no loader holds the class");
        } catch (ClassNotFoundException expected) {
        }
    }
}
