package com.selrelio.util;

/**
 * Held by the chat adapters; they call no member of it.
 */
public class BitmapUtil {
}
