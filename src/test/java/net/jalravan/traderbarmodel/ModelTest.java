/*
 * Checks how model values become text: variation and profit strings get a minus sign only for
 * negative inputs, even when they round to zero, and prices use a comma as the decimal separator
 * when the language name is French.
 */
package net.jalravan.traderbarmodel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModelTest {

    @Test
    public void textsStartWithMinusExactlyWhenNegative() {
        assertEquals("-0.40%", new Action("A", "A", -0.4f, new Price(1, "EUR")).getVariationToString());
        assertEquals("+0.00%", new Index("I", "I", 0f, 1).getVariationToString());
        WalletAction loss = new WalletAction("A", "A", new Price(10, "USD"), 3, -0.001f, -0.003f);
        // The small negative values round to 0.00 but keep their minus sign, while the exact zero
        // of the Index above gets a plus.
        assertEquals("-0.00%", loss.getVarProfitToString());
        assertEquals("-0.00 USD", loss.getVarValueToString());
    }

    @Test
    public void frenchPricesTakeAComma() {
        Price price = new Price(1234.5f, "EUR");
        assertEquals("1234,50", price.getPriceToString("fr"));
        assertEquals("1234,50 EUR", price.toString("français"));
        assertEquals("1234.50 EUR", price.toString("English"));
    }
}
