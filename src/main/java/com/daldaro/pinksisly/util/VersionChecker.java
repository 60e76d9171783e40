package com.daldaro.pinksisly.util;

/**
 * MainActivity keeps a field of this type (versionChecker) but never uses it; the store version
 * is looked up by MainActivity's own StoreVersionChecker task. The type carries no members.
 */
public class VersionChecker {
}
