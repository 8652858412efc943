/*
 * Text element type that adds nothing of its own; everything is inherited from TextElement.
 */
package com.ls.dailysteals.core.rest.resource.element;

public class Body extends TextElement {
}
