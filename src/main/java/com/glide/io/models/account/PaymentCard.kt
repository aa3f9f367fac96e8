/*
 * Describes a card with a 16-character number, brand and expiry. It checks the number length on
 * construction, picks a Type from the leading digits, and builds a spaced copy of the number for
 * display.
 */
package com.glide.io.models.account

import com.glide.io.R
import com.glide.io.utils.StringUtils

data class PaymentCard(
    val number: String,
    val brand: String,
    val expiryMonth: Int,
    val expiryYear: Int
) {
    val type: Type
    val numberWithSpaces: String

    companion object {
        /**
         * Copies the fields of a Payment. The init length check still runs, so this throws when
         * the number is not 16 characters long.
         */
        fun fromPayment(payment: Payment): PaymentCard {
            return PaymentCard(
                payment.number,
                payment.brand,
                payment.expiryMonth,
                payment.expiryYear
            )
        }
    }

    init {
        if (number.length != 16) {
            throw IllegalArgumentException("PaymentCard's number must has 16 digits: ${this.number.length}")
        }

        // For example, "4111..." gives VISA, "5312..." gives MASTERCARD, and "3782..." falls
        // through to CB.
        type = when {
            number.length < 2 -> {
                // Unknown card, go with CB
                Type.CB
            }
            number[0] == '4' -> {
                // VISA cards start with 4
                Type.VISA
            }
            number.substring(0, 2) in listOf("51", "52", "53", "54", "55") -> {
                // MASTERCARD cards start with "51" to "55"
                Type.MASTERCARD
            }
            else -> {
                // All other unknown card flows default to CB
                Type.CB
            }
        }

        // Each addChar call takes the previous call's result, with a space and the positions 4, 9
        // and 14 in that order.
        val withFirstSpace = StringUtils.addChar(number, ' ', 4)
        val withSecondSpace = StringUtils.addChar(withFirstSpace, ' ', 9)
        numberWithSpaces = StringUtils.addChar(withSecondSpace, ' ', 14)
    }

    enum class Type {
        CB,
        VISA,
        MASTERCARD;

        val iconResId get() = when (this) {
            CB         -> R.drawable.ic_card_cb
            VISA       -> R.drawable.ic_card_visa
            MASTERCARD -> R.drawable.ic_card_mastercard
        }
    }
}
