/*
 * Interface whose make method creates a decoder of type T.
 */
package com.elvovex.simagepicker.widget.subsamplingview.decoder;

/**
 * 用工厂方法产生decoder
 */

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
