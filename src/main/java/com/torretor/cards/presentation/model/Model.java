/*
 * Marker type with no members that bounds what a Presenter can populate.
 */
package com.torretor.cards.presentation.model;

public interface Model {
}
