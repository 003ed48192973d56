/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvovo.app;

public class ProgressIndicator {
}
