// Stand-in for the MoPub SDK's native ad renderer type (com.mopub.nativeads), shared by every renderer the app registers.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
