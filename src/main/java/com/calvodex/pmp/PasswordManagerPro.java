/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvodex.pmp;

public class PasswordManagerPro {

}
