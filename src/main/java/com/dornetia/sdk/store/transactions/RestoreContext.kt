package com.dornetia.sdk.store.transactions

/**
 * The [TransactionDependenciesContext] the restore flow runs in, holding [RestoreState].
 */
interface RestoreContext : TransactionDependenciesContext<RestoreState, RestoreContext>
