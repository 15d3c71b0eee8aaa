package ak.h.c.jct

/**
 * The "me" tab's presenter, under the name the fragment uses.
 */
typealias IJCTPresenter = JctPresenter
