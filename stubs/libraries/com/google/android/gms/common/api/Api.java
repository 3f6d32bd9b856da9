// Stand-in for Google Play services' Api (com.google.android.gms.common.api; no registry here
// serves Play services): a token naming an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
