/*
 * Combines several class loaders, asking each in list order for a class or resource and returning
 * the first hit. The constructor keeps argument order, addClassLoader puts new loaders in front so
 * they take priority, and removeClassLoader drops one entry by matching toString text.
 */
package com.elmefen.sdk.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiClassLoader extends ClassLoader {
    public List<ClassLoader> loaders = new ArrayList<ClassLoader>();

    public MultiClassLoader(ClassLoader... nloaders) {
        for (int i = 0; i < nloaders.length; i++) {
            loaders.add(nloaders[i]);
        }
    }

    public void addClassLoader(final ClassLoader classLoader) {
        loaders.add(0, classLoader);
    }

    public void removeClassLoader(final ClassLoader classLoader) {
        ClassLoader found = null;
        for(Iterator<ClassLoader> i = loaders.iterator(); i.hasNext();){
            ClassLoader cl = i.next();
            // Matches on toString text rather than identity, and only the first matching entry is
            // removed.
            if (cl != null && cl.toString().equals(classLoader.toString())){
                found = cl;
                break;
            }
        }
        if (found != null){
            loaders.remove(found);
        }
        System.gc();
    }

    @Override
    public URL getResource(String name) {
        // Only the listed loaders are searched, and null entries are skipped; the parent loader is
        // never asked here.
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            URL url = loader.getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    public Class<?> findClass(final String className) throws ClassNotFoundException {
        Class<?> clazz = null;
        for (ClassLoader loader : loaders) {
            try {
                clazz = loader.loadClass(className);
            }
            catch (ClassNotFoundException e) {
                continue;
            }
            // The first loader that resolves the name wins, and later loaders are never tried.
            break;
        }
        if (clazz != null) {
            return clazz;
        }
        throw new ClassNotFoundException(className);
    }
}
