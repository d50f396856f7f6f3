package com.xiaomi.ad.exception;

/**
 * Thrown by calls that wait for the ad service when they are made on the main thread.
 */
public class OnMainThreadException extends Exception {
}
