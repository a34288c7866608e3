/*
 * An empty final class with no members, no state and no subclasses.
 */
package com.zaldaria.crm;

public final class Placeholder {
}
