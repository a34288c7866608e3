/*
 * Declares no members, so an implementer gains a type but no behavior.
 */
package com.zaldaria.crm.data;

public interface Marker {

}
