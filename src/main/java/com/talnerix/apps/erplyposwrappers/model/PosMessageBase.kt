package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

/**
 * Polymorphic root of the messages exchanged with the POS page and the Go SDK; the subclass is
 * named by the "discType" discriminator.
 */
@Serializable
abstract class PosMessageBase<T>
