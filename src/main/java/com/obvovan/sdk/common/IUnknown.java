package com.obvovan.sdk.common;

/**
 * Lookup of an interface of an object by its exact interface name, for example "IConnector".
 */
public interface IUnknown {
    /**
     * @return this object seen as the named interface, or null when it does not offer it
     */
    IUnknown queryInterface(String iid);
}
