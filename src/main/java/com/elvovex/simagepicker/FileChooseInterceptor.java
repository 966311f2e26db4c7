package com.elvovex.simagepicker;

import java.io.Serializable;

/**
 * Hook type a PickerModel can carry (kept Serializable like the model); the picker screen does not
 * consult it.
 */
public interface FileChooseInterceptor extends Serializable {
}
