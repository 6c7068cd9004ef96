/*
 * Opens the shop directly with 150 energon by setting app.nextScreen, then steps through items and
 * checks each refusal prompt and one confirmed purchase. On the refusal prompts the left soft key
 * only dismisses; on the buy prompt the right soft key cancels and the left soft key confirms.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Shop: browsing shows each item; buying with too little energon or without the item before it
 * is refused with its reason; a confirmed purchase takes the energon and is saved.
 */
public class ShopTest extends GameTestBase
{
    @Test
    public void browseAndBuy() throws Exception
    {
        toFrontEnd();
        app.profile.energon = 150;
        // Setting nextScreen skips the menu walk, and waitScreen blocks until the shop is current.
        app.nextScreen = "returnToShop";
        MenuScreen shop = waitScreen(ShopScreen.class);
        assertEquals(TextResources.get(206, null).toString(), label("Item name variable"));
        assertEquals(TextResources.get(211, null).toString(), label("Item Description Variable"));
        // The values follow a space after a translated prefix, so endsWith checks the number
        // alone.
        assertTrue(label("Cost:").endsWith(" 100"));
        assertTrue(label("TOTAL ENERGON:").endsWith(" 150"));
        assertFalse(shop.widgets.get("arrow_l").visible);

        right();
        assertEquals(TextResources.get(207, null).toString(), label("Item name variable"));
        select();
        assertTrue("item 1 needs item 0", shop.widgets.get("req_missing_prompt").visible);
        assertEquals(TextResources.get(205, null).toString() + TextResources.get(206, null), label("req_missing_text"));
        press(LEFT_SOFT);
        assertFalse(shop.widgets.get("req_missing_prompt").visible);

        // Four more right presses from item 1 reach item 5, which has no prerequisite, so 150
        // energon is enough for its price of 150.
        for (int i = 0; i < 4; i++)
            right();
        assertEquals("item 5 starts its own part", TextResources.get(182, null).toString(), label("Item name variable"));
        select();
        assertTrue("150 buys an item of 150", shop.widgets.get("buy_item_prompt").visible);
        // The purchase is cancelled, so item 6, which needs item 5, is refused.
        press(RIGHT_SOFT);
        right();
        select();
        assertTrue(shop.widgets.get("req_missing_prompt").visible);
        press(LEFT_SOFT);
        // Four presses from item 6 reach item 10, whose price is more than the 150 energon held.
        for (int i = 0; i < 4; i++)
            right();
        assertEquals(TextResources.get(189, null).toString(), label("Item name variable"));
        select();
        assertTrue("800 is more than 150", shop.widgets.get("not_enough_energon").visible);
        press(LEFT_SOFT);

        // Ten left presses from item 10 return to item 0.
        for (int i = 0; i < 10; i++)
            left();
        assertEquals(TextResources.get(206, null).toString(), label("Item name variable"));
        select();
        assertTrue(shop.widgets.get("buy_item_prompt").visible);
        assertTrue(label("buy_text").indexOf("100") >= 0);
        // Confirming takes 100 from 150, leaving 50, both in app.profile and in the stored
        // profile.
        press(LEFT_SOFT);
        assertFalse(shop.widgets.get("buy_item_prompt").visible);
        assertEquals(50, app.profile.energon);
        assertTrue(label("TOTAL ENERGON:").endsWith(" 50"));
        Profile saved = Profile.load();
        assertTrue(saved.purchased[0]);
        assertEquals(50, saved.energon);
        // Selecting a bought item shows already_purchased instead of buying it again.
        select();
        assertTrue(shop.widgets.get("already_purchased").visible);
        press(LEFT_SOFT);

        press(RIGHT_SOFT);
        waitScreen(MissionHubScreen.class);
    }
}
