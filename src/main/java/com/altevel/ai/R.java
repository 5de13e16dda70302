package com.altevel.ai;

public final class R {
    private R() {}
}
