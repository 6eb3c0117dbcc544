// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
// that the SDK calls. Not the real library.
package com.facebook.ads;

public interface Ad {
}
