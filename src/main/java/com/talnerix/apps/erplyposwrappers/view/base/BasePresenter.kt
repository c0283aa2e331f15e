/*
 * Presenter contract whose single hook lets a screen stop pending work.
 */
package com.talnerix.apps.erplyposwrappers.view.base

interface BasePresenter {

    fun onStop()
}
