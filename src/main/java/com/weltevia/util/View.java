package com.weltevia.util;

/**
 * Represents the specific view which should be displayed.
 */
public interface View {}
