// Stand-in for the Audience Network ads SDK's Ad (plain stand-in, serves no ad): marks an ad object.
package com.facebook.ads;

public interface Ad {
}
