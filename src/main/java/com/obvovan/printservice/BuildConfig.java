package com.obvovan.printservice;

public final class BuildConfig {
}
