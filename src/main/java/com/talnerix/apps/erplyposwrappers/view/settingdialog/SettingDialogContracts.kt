/*
 * Pairs the settings dialog's view and presenter interfaces: the presenter requests the service
 * endpoint list, and the view receives its records.
 */
package com.talnerix.apps.erplyposwrappers.view.settingdialog

import com.talnerix.apps.erplyposwrappers.model.remot.ResponseGetServiceEndpoints
import com.talnerix.apps.erplyposwrappers.view.base.BasePresenter
import com.talnerix.apps.erplyposwrappers.view.base.BaseView

class SettingDialogContracts {
    interface View : BaseView {
        fun loadGetServiceEndpoints(data: List<ResponseGetServiceEndpoints.Record>)
    }

    interface Presenter : BasePresenter {
        fun callGetServiceEndpoints(
            url: String,
            request: String,
            sendContentType: Int,
            clientCode: String
        )
    }
}
