/*
 * Declares an empty final class with no members, visible only within the package.
 */
package org.renvenia;

final class PlaceholderHolder {
}
