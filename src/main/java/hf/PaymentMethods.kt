package hf

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CustomerPaymentMethod

/** A bank debit rather than a card. */
val CustomerPaymentMethod.Details.isBankAccount: Boolean
    get() = type == "sepa_debit" || type == "bank_account"
