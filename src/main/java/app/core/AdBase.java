package app.core;

/**
 * Empty type; MobileAds.initialize accepts one but never reads it.
 */
@Keep
public class AdBase
{
}
