/*
 * Final holder for reserved key constants that declares no members.
 */
package com.obvovan.bflog.constants;

public final class ReservedKeys {
}
