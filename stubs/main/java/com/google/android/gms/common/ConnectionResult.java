// A stand-in for Google Play services, for running this app under Robolectric.
// It is not Google's code: it holds only what this app calls.
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
}
