/*
 * Empty interface with no members, usable only as a type marker.
 */
package com.ea.gp.thesims4companion.models;

public interface IModel {
}
