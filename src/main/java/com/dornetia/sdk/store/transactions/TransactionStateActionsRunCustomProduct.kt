/*
 * Forwards receipt notification to the backend hook held in the transaction context dependencies.
 */
package com.dornetia.sdk.store.transactions

private suspend fun notifyReceiptsInBackend(context: TransactionContext) {
    context.dependencies.notifyBackendOfReceipts()
}
