// Stand-in for the ad SDK, which no registry here serves: only what the app's code uses.
package com.facebook.ads;

public class AdError {
}
