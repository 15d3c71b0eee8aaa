/*
 * Presenter contract for the JCT screen; it declares no members.
 */
package ak.h.c.jct

interface JctPresenter
