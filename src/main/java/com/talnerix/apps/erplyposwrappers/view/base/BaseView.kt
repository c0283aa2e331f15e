/*
 * View contract through which presenters pass a result message to the screen.
 */
package com.talnerix.apps.erplyposwrappers.view.base

 interface BaseView {

    fun responseResult(result: String)

}
