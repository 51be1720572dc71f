/*
 * Marker interface with no methods, implemented by ClientController.
 */
package com.obvovan.bflog.adapter.interfaces;

public interface IClientController {
}
