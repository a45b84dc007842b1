/*
 * Declares a public class with no members.
 */
package com.vellalin.test;

public class Empty {
}
