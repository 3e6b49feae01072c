/*
 * Stand-in for GreenDroid's image cache, under the name the app uses. The app only declares a
 * field of this type (PaymentMainActivity.imageCache) and calls none of its members, so it has none;
 * the checkout's image loading goes through AsyncImageView.
 */
package app.core;

public class ImageCache {
}
