/*
 * Contract for a scanner whose processScan returns a non-null response; the create and destroy
 * hooks default to no-ops.
 */
package com.talnerix.apps.erplyposwrappers.service

import com.talnerix.apps.erplyposwrappers.model.WrapperResponse

interface ScanningService {
    fun processScan() : WrapperResponse

    fun onCreate(){}
    fun onDestroy(){}
}
