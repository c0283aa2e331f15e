/*
 * Child graph for flavor-specific pieces: it injects the payment settings screen and exposes
 * StarCommunication, using bindings inherited from AppComponent.
 */
package com.talnerix.apps.erplyposwrappers.di

import com.talnerix.apps.erplyposwrappers.component.printers.star.StarCommunication
import com.talnerix.apps.erplyposwrappers.view.PaymentSettingsFragment
import dagger.Subcomponent

@Subcomponent
interface FlavorComponent {
    fun inject(paymentSettingsFragment: PaymentSettingsFragment)
    fun starCommunication(): StarCommunication
}
