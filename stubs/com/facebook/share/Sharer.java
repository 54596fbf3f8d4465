// Stand-in for the Facebook SDK (not served here): the outcome of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
