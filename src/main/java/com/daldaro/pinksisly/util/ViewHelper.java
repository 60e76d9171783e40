package com.daldaro.pinksisly.util;

/**
 * MainActivity keeps a field of this type (viewHelper) but never uses it, so the type carries no
 * members.
 */
public class ViewHelper {
}
