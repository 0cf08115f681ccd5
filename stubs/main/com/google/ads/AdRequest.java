/* Stand-in for AdMob's old SDK (com.google.ads), an ad service that is not rebuilt: a request for an ad. */
package com.google.ads;

public class AdRequest {
}
