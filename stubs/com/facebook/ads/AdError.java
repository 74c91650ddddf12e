// Stand-in for the ad service's error type (no registry serves it here); the stand-in never fails.
package com.facebook.ads;

/**
 * Empty in this stub; the real AdError carries an error code and a message.
 */
public class AdError {
}
