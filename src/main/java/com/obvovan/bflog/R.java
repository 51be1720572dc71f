package com.obvovan.bflog;

public final class R {
}
