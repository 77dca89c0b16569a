package com.taldedex;

public final class R {}
