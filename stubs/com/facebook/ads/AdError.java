// Stand-in for the Audience Network ads SDK's AdError (plain stand-in, serves no ad): why no ad came.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
