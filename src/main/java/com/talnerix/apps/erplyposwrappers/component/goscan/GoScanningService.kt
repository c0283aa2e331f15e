/*
 * Meets the ScanningService contract with a stub that logs a debug line and returns a fresh
 * WrapperResponse without scanning.
 */
package com.talnerix.apps.erplyposwrappers.component.goscan

import android.util.Log
import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.service.ScanningService

class GoScanningService : ScanningService {
    override fun processScan(): WrapperResponse {
        Log.d("GoScanningService", "Native scanning through go-wrapper not implemented...")
        return WrapperResponse()
    }
}
