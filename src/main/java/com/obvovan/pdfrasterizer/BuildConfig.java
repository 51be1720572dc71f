package com.obvovan.pdfrasterizer;

public final class BuildConfig {
}
