/*
 * An empty video ad model type with no fields or methods.
 */
package co.miravio.models.ads;

public class VideoAd{
}
