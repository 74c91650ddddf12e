// Stand-in for the ad service's Ad type (no registry serves it here): an ad handed to listeners.
package com.facebook.ads;

/**
 * Declares no methods in this stub, unlike the real Ad interface, which has destroy and
 * getPlacementId.
 */
public interface Ad {
}
