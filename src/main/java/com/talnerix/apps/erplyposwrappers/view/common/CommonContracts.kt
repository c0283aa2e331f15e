/*
 * Groups the presenter and view contracts for sending an application configuration; the view adds
 * nothing beyond BaseView's result callback.
 */
package com.talnerix.apps.erplyposwrappers.view.common

import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import com.talnerix.apps.erplyposwrappers.view.base.BasePresenter
import com.talnerix.apps.erplyposwrappers.view.base.BaseView

class CommonContracts {

    interface Presenter: BasePresenter {

        fun callPutApplication(url: String, clientCode: String, sessionKey:String, application: ResponsesCreateApplication)

    }

    interface View: BaseView {

    }
}
