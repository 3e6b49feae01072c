/*
 * Empty marker type passed to MobileAds.initialize; the Keep annotation holds it through code
 * shrinking.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class AdBase
{
}
