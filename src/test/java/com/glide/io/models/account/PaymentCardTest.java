package com.glide.io.models.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A payment card's type (its icon on the payment screen) comes from the first digits of its number. */
public class PaymentCardTest {

    @Test
    public void fourIsVisaFiftyOneToFiftyFiveMastercardAndTheRestCb() {
        assertEquals(PaymentCard.Type.VISA, card("424242XXXXXX4242").getType());
        assertEquals(PaymentCard.Type.MASTERCARD, card("510510XXXXXX5100").getType());
        assertEquals(PaymentCard.Type.MASTERCARD, card("555555XXXXXX4444").getType());
        assertEquals(PaymentCard.Type.CB, card("560000XXXXXX0002").getType()); // just past the Mastercard range
        assertEquals(PaymentCard.Type.CB, card("XXXXXXXXXXXX4242").getType()); // first digits masked
    }

    private static PaymentCard card(String number) {
        // Only the number varies; the name and the 12/2030 expiry stay fixed, so each assertion
        // depends on the number's leading digits alone.
        return new PaymentCard(number, "CARD", 12, 2030);
    }
}
