package org.valravel.deepmeditation

/**
 * Marker interface for activities that handle system bar insets themselves.
 */
interface HandlesSystemBarInsets
