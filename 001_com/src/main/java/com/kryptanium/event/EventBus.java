/*
 * Delivers events by name on the main thread. register adds an observer to the list for a name.
 * post delivers right away when called on the main thread; from any other thread it queues
 * delivery on the main looper through a Handler created on first use. deliver copies the name's
 * list under the lock and then calls each observer's update, with a shared Observable as source
 * and the Event as argument. A main-thread post therefore reaches observers before it returns,
 * while posts from other threads arrive later.
 */
package com.kryptanium.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Delivers each posted Event to the observers registered for its name, on the main thread and in
 * registration order.
 */
public final class EventBus {
    /**
     * Maps event name to observers, guarded by its own monitor; an observer is listed at most once
     * per name but may be under several names.
     */
    private static final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();
    /**
     * Only passed as the first argument of update and never notified itself.
     */
    private static final Observable source = new Observable();
    private static Handler handler;

    private EventBus() {
    }

    public static void register(Observer observer, String name) {
        synchronized (observers) {
            ArrayList<Observer> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<Observer>();
                observers.put(name, list);
            }
            // A second registration for the same name is ignored, so the observer still gets one
            // update per event.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /**
     * Removes the observer from every name's list; empty lists stay in the map.
     */
    public static void unregister(Observer observer) {
        synchronized (observers) {
            for (ArrayList<Observer> list : observers.values()) {
                list.remove(observer);
            }
        }
    }

    public static void post(String name) {
        post(new Event(name));
    }

    public static void post(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
            return;
        }
        // The class lock makes threads posting at once create a single handler.
        synchronized (EventBus.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private static void deliver(Event event) {
        ArrayList<Observer> targets;
        synchronized (observers) {
            ArrayList<Observer> list = observers.get(event.name);
            // An event with no registered name is dropped silently.
            if (list == null) {
                return;
            }
            // A copy, so observers may register or unregister while being notified.
            targets = new ArrayList<Observer>(list);
        }
        // Observers are called outside the lock, so they may post, register or unregister without
        // deadlock.
        for (Observer observer : targets) {
            observer.update(source, event);
        }
    }
}
