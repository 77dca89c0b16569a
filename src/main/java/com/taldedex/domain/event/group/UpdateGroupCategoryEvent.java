/*
 * Declares an empty class; an instance carries no data beyond its type.
 */
package com.taldedex.domain.event.group;

public class UpdateGroupCategoryEvent {
}
