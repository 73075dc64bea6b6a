// Stand-in for Google Play services' API token (the type of LocationServices.API); it carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
