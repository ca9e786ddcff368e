package org.fensavia.common.spi;

/**
 * Marks a service that the start creates, whether or not another service binds it.
 */
public interface CreateOnStart {
}
