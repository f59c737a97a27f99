package com.google.android.gms.ads;

/** Stand-in for AdMob's banner view, which is not rebuilt here; the project only names the type. */
public class AdView {}
