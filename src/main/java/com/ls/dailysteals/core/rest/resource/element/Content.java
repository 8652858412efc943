/*
 * A Body subtype with no added members, so it behaves exactly like Body.
 */
package com.ls.dailysteals.core.rest.resource.element;

public class Content extends Body {
}
