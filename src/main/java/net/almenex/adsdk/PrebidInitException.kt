package net.almenex.adsdk

/**
 * Exception carrying a human-readable [errorMessage].
 */
public class PrebidInitException(
    public val errorMessage: String
) : Exception(errorMessage)
