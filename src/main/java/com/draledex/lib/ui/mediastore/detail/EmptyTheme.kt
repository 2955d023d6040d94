package com.draledex.lib.ui.mediastore.detail

/**
 * A theme shown by its title alone: not open yet, or without resources.
 */
class EmptyTheme(val mTitle: String)
