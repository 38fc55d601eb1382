/*
 * Declares an empty class with no members, so it carries no state or behavior.
 */
package com.free.ads.callback;

public class AdClickCallback {
}
