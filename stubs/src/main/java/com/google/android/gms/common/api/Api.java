// Stand-in for Google Play services' Api marker: Play services is absent here,
// so the stub client needs only a type to pass to addApi().
package com.google.android.gms.common.api;

public class Api {
}
