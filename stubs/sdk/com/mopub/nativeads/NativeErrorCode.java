// Stand-in for the MoPub native ads SDK, which no registry here serves: only the members that the SDK
// calls. Not the real library.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
