/*
 * Declares an empty class with no fields or methods.
 */
package com.fenviro.bearguard.child.user;

public class UserSettings {
}
