/*
 * Declares a persisted model with no fields or methods of its own.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;

public class AddStopInfo extends ActiveRecordBase{
}
