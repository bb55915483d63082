// Stand-in for Google Play services' GoogleApiClient: the connection the sign-in helper hands out.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
