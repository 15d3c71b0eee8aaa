package ak.h.c.jct

/**
 * The "me" tab as its presenter sees it.
 */
interface IJCTFragmentView : JctView
