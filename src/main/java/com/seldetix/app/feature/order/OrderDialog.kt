package com.seldetix.app.feature.order

/**
 * Order dialogs; NONE means no dialog is shown.
 */
enum class OrderDialog { NONE, CANCEL, CONFIRM, REBUY }
