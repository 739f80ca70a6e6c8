/*
 * Renders a full-width row of right-aligned action buttons for one order, with the buttons chosen
 * by the integer st given at construction. Cancel and confirm-receive buttons pass the order JSON,
 * the id and the order, items and failure states to their action functions. The pay button passes
 * the method, selected-method and visibility states instead. Each of these actions runs in the
 * supplied CoroutineScope, so a click only starts the work and results come back through state
 * holders the caller also reads.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.priceRed
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every MutableState here belongs to the caller; this class only writes their values or passes
 * them on, so any change recomposes wherever the caller reads them.
 */
internal class OrderDetailActionBar(
    private val st: Int,
    private val scope: CoroutineScope,
    private val app: App,
    private val orderJson: JsonObject,
    private val id: String,
    private val orderState: MutableState<JsonObject?>,
    private val itemsState: MutableState<List<JsonObject>>,
    private val failedState: MutableState<Boolean>,
    private val methodsState: MutableState<List<JsonObject>>,
    private val payMethodState: MutableState<String>,
    private val payShowState: MutableState<Boolean>,
    private val reviewItemState: MutableState<JsonObject?>,
) {
    // Bottom action bar; the buttons shown depend on the order state.
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBg())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only st values 0, 2 and 3 produce buttons here (the caller shows refund for 1); any
            // other value still draws the empty row with its background and padding.
            when (st) {
                0 -> {
                    GhostBtn(
                        tr("cancel_order"),
                        {
                            // Launching in the scope keeps the click handler from waiting on the
                            // cancel work, which reports back through orderState, itemsState and
                            // failedState.
                            scope.launch {
                                CancelOrderAction(
                                    app,
                                    orderJson,
                                    id,
                                    orderState,
                                    itemsState,
                                    failedState,
                                )()
                            }
                        },
                    )
                    // The 8 dp gap is needed only in case 0, the single branch that shows two
                    // buttons side by side.
                    Spacer(
                        modifier = Modifier.width(8.dp),
                    )
                    PrimaryBtn(
                        tr("pay_now"),
                        priceRed,
                        {
                            scope.launch {
                                // Loads the payment methods and opens the pay sheet.
                                LoadPaymentMethodsAction(app, methodsState, payMethodState, payShowState)()
                            }
                        },
                    )
                }
                1 -> {
                    GhostBtn(
                        tr("cancel_order"),
                        {
                            scope.launch {
                                // Not reached: OrderDetailScreen shows the refund button for
                                // status 1.
                                CancelOrderAction(
                                    app,
                                    orderJson,
                                    id,
                                    orderState,
                                    itemsState,
                                    failedState,
                                )()
                            }
                        },
                    )
                }
                2 -> {
                    PrimaryBtn(
                        tr("confirm_receive"),
                        brand,
                        {
                            scope.launch {
                                // Confirm receive takes exactly the same arguments as CancelOrderAction,
                                // so it updates the same order, items and failure states.
                                confirmOrderAndReload(app, orderJson, id, orderState, itemsState, failedState)
                            }
                        },
                    )
                }
                3 -> {
                    // Review launches nothing; it sets reviewItemState to the first item, or to
                    // null when itemsState is empty.
                    PrimaryBtn(
                        tr("review"),
                        brand,
                        { reviewItemState.value = itemsState.value.firstOrNull() },
                    )
                }
                else -> {
                }
            }
        }
    }
}
