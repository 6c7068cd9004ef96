/*
 * Runs a shop that pages through 19 items, indexed 0 to 18, with itemIndex as the shared cursor.
 * Moving the cursor refreshes the position dots, arrow states, item text and price, and slides the
 * protoform marker to the widget tied to that item. update shows gauge and upgrade children from
 * per-item tables on every tick. A purchase passes checks for already bought, unlocked and
 * affordable before a confirm prompt appears. Confirming marks the item, subtracts its price from
 * the profile balance and saves.
 */
package unnamed;

public final class ShopScreen
extends MenuScreen
implements ActionListener
{
    /**
     * The current item, kept between 0 and 18 by the next and prev actions. It indexes every
     * per-item table here as well as the shop's purchased flags and Prices.costs.
     */
    private int itemIndex;

    public ShopScreen(AppContext ctx)
    {
        super(ctx);
        hideBackground = true;
    }

    public final void setup()
    {
        // Focus is reset to the arrows on every setup, unlike the other menus, which keep an
        // existing focus.
        focused = widgets.get("arrows");
        focused.focus();

        widgets.get("BUY?").label = TextResources.get(31, null);

        Widget buyInfo = widgets.get("buy_text");
        buyInfo.label = TextResources.get(32, null);
        buyInfo.refresh();

        widgets.get("WHEELJACK'S").label = TextResources.get(250, null);

        widgets.get("NOT ENOUGH ENERGON!").label = TextResources.get(204, null);

        Widget reqInfo = widgets.get("req_missing_text");
        reqInfo.label = TextResources.get(205, null);
        reqInfo.refresh();

        Widget alreadyPurchased = widgets.get("ALREADY PURCHASED!");
        alreadyPurchased.label = TextResources.get(178, null);
        alreadyPurchased.refresh();

        Widget gauge = widgets.get("jak_gauge");
        // Each gauge and upgrade child records its position in index, matching the counts compared
        // in update.
        for (int i = 0; i < gauge.children.size(); i++)
            gauge.children.elementAt(i).index = (short)i;

        Widget upgrade = widgets.get("jak_upgrade");
        for (int i = 0; i < upgrade.children.size(); i++)
            upgrade.children.elementAt(i).index = (short)i;

        setSoftKeyIcon(0, 2);
        setSoftKeys("purchase", "back", "back");

        // Setup restarts browsing at the first item before the refresh calls read itemIndex.
        itemIndex = 0;

        refreshDots();
        refreshArrows();
        refreshDescription();
        refreshEnergon();
        moveProtoform();

        Widget flipped = widgets.get("jak_protoform_flipped");
        flipped.variant = 2;

        super.setup();
    }

    public final boolean handleInput(InputEvent ev)
    {
        if (state != 1) return false;

        Widget arrowL = widgets.get("arrow_l");
        Widget arrowR = widgets.get("arrow_r");

        // Key 4 highlights arrow_l and key 8 highlights arrow_r by switching to frame 1, but only
        // where the cursor can still move; refreshArrows sets frame 0 again after the item
        // changes.
        if (ev.key == 4 && itemIndex > 0)
            setFrame(arrowL, 1);

        if (ev.key == 8 && itemIndex < 18)
            setFrame(arrowR, 1);

        return super.handleInput(ev);
    }

    public final boolean onAction(Widget sender, String action)
    {
        Profile p = app.game.profile;

        if (action.equals("next_item"))
        {
            if (itemIndex < 18)
            {
                itemIndex++;
                refreshDots();
                refreshArrows();
                refreshDescription();
                moveProtoform();
            }
            return true;
        }

        if (action.equals("prev_item"))
        {
            if (itemIndex > 0)
            {
                itemIndex--;
                refreshDots();
                refreshArrows();
                refreshDescription();
                moveProtoform();
            }
            return true;
        }

        if (action.equals("purchase"))
        {
            // The checks run in this order, so a purchased item never reaches the unlock or price
            // checks. Each failure shows its own dialog with a single dismiss soft key.
            if (p.shop.purchased[itemIndex])
            {
                showDialog("already_purchased");
                setSoftKeyIcon(0, 11);
                setSoftKeys("hide already_purchased", "none", "hide already_purchased");
            }
            else if (!p.shop.isUnlocked(itemIndex))
            {
                // names the previous item, which has to be bought first
                Widget reqInfo = widgets.get("req_missing_text");
                // For example, a locked item 5 appends the name of item 4 to text 205.
                reqInfo.label = TextResources.get(205, null).append(itemName(itemIndex - 1));
                reqInfo.refresh();

                showDialog("req_missing_prompt");
                setSoftKeyIcon(0, 11);
                setSoftKeys("hide req_missing_prompt", "none", "hide req_missing_prompt");
            }
            else if (p.energon < Prices.costs[itemIndex])
            {
                showDialog("not_enough_energon");
                setSoftKeyIcon(0, 11);
                setSoftKeys("hide not_enough_energon", "none", "hide not_enough_energon");
            }
            else
            {
                Widget buyInfo = widgets.get("buy_text");
                // The confirm text carries the item's price, inserted into text 32 through
                // withNumber.
                buyInfo.label = TextResources.get(32, null)
                    .withNumber(Prices.costs[itemIndex]);
                buyInfo.refresh();

                showDialog("buy_item_prompt");
                setSoftKeyIcon(0, 1);
                setSoftKeys("purchase_confirmed", "hide buy_item_prompt", "hide buy_item_prompt");
            }
            return true;
        }

        if (action.equals("purchase_confirmed"))
        {
            hideDialog("buy_item_prompt");
            setSoftKeyIcon(0, 2);
            setSoftKeys("purchase", "back", "back");

            // The balance is charged only on the confirm action, and p.save is called after both
            // the purchase flag and the balance change. Arrows and marker are not refreshed
            // because the cursor did not move.
            p.shop.markPurchased(itemIndex);
            p.energon -= Prices.costs[itemIndex];
            p.save();

            refreshEnergon();
            refreshDots();
            refreshDescription();
        }
        else if (action.equals("hide buy_item_prompt") ||
                 action.equals("hide not_enough_energon") ||
                 action.equals("hide req_missing_prompt") ||
                 action.equals("hide already_purchased"))
        {
            setSoftKeyIcon(0, 2);
            setSoftKeys("purchase", "back", "back");
        }

        return super.onAction(sender, action);
    }

    private void refreshDots()
    {
        Profile p = app.game.profile;
        Widget dots = widgets.get("dots");

        for (int i = 0; i < dots.children.size(); i++)
        {
            Widget dot = dots.children.elementAt(i);
            // column marks the dot of the current item and index marks purchased items; for
            // example, at itemIndex 2 only dot 2 has column 1.
            dot.column = (short)(i == itemIndex ? 1 : 0);
            dot.index  = (short)(p.shop.purchased[i] ? 1 : 0);
        }
    }

    private void refreshArrows()
    {
        Widget arrowL = widgets.get("arrow_l");
        Widget arrowR = widgets.get("arrow_r");

        // Each arrow is enabled except at its end of the range: left is disabled at 0 and right at
        // 18.
        setEnabled(arrowL, itemIndex != 0);
        setEnabled(arrowR, itemIndex != 18);

        setFrame(arrowR, 0);
        setFrame(arrowL, 0);
    }

    private void refreshDescription()
    {
        // Description text ids, one per item in cursor order.
        final int[] TEXT_IDS =
        {
            211, 212, 213, 214, 215,  185, 186, 187, 180, 181,
            190, 199, 200, 201, 202,  203, 220, 221, 193
        };

        widgets.get("Item name variable").label = itemName(itemIndex);

        Widget desc = widgets.get("Item Description Variable");
        desc.label = TextResources.get(TEXT_IDS[itemIndex], null);
        desc.refresh();

        Widget costWidget = widgets.get("Cost:");

        // A purchased item shows a single space instead of a price.
        if (app.game.profile.shop.purchased[itemIndex])
            costWidget.label = new TextLabel(" ");
        else
        {
            // The price line is text 188 followed by a space and the cost; for example, a cost of
            // 300 gives that text plus " 300".
            String header = TextResources.get(188, null).toString();
            String price  = header + " " + Prices.costs[itemIndex];
            costWidget.label = new TextLabel(price.toCharArray(), price.length());
        }
    }

    private void refreshEnergon()
    {
        Profile p = app.game.profile;
        Widget lbl = widgets.get("TOTAL ENERGON:");

        // Layouts with an egmask widget show the label and the number in separate widgets;
        // otherwise both are joined with a space in the label widget.
        if (widgets.containsKey("egmask"))
        {
            lbl.label = TextResources.get(216, null);
            lbl.refresh();

            Widget num = widgets.get("eg_number");
            num.label = new TextLabel(Integer.toString(p.energon));
            num.refresh();
        }
        else
        {
            String text = TextResources.get(216, null).toString()
                + " " + p.energon;
            lbl.label = new TextLabel(text.toCharArray(), text.length());
            lbl.refresh();
        }
    }

    // slides the protoform marker onto the body part the current item upgrades
    private void moveProtoform()
    {
        Widget target = null;
        int idx = itemIndex;

        // Every index from 0 to 18 falls into one branch; for example, 10 and 18 go to force and
        // 12 goes to life.
        if (idx == 10 || idx == 18)
            target = widgets.get("force");
        else if (idx >= 11 && idx <= 15)
            target = widgets.get("life");
        else if (idx >= 0 && idx <= 4)
            target = widgets.get("shield");
        else if (idx >= 5 && idx <= 7)
            target = widgets.get("gun");
        else if (idx >= 8 && idx <= 9)
            target = widgets.get("right-arm");
        else if (idx >= 16 && idx <= 17)
            target = widgets.get("weapon");

        Widget proto = widgets.get("protoform");

        if (target != null)
        {
            // Any pending dx/dy offset is folded into x and y first, so the move starts from where
            // the marker is drawn.
            proto.x += proto.dx;
            proto.y += proto.dy;
            proto.dx = 0;
            proto.dy = 0;

            int tx = target.x;
            int ty = target.y;

            int speed = 500;

            int dx = tx - proto.x;
            int dy = ty - proto.y;

            if (speed > 0)
            {
                // The mover starts at the marker's position in fixed point and heads for the
                // target at speed 500, using the widget's time value.
                proto.mover = new Mover(
                    Fixed.toFixed(proto.x + proto.dx),
                    Fixed.toFixed(proto.y + proto.dy));
                proto.mover.setTarget(tx, ty, speed, proto.time);
                proto.animating = true;
            }
            else
            {
                proto.dx = (short)dx;
                proto.dy = (short)dy;
            }
        }
    }

    private static TextLabel itemName(int index)
    {
        final int[] NAME_IDS =
        {
            206, 207, 208, 209, 210,  182, 183, 184, 179,
            191, 189, 194, 195, 196,  197, 198, 218, 219, 192
        };
        return TextResources.get(NAME_IDS[index], null);
    }

    public final void update(int dt)
    {
        // Per-item counts of visible gauge and upgrade children. For example, item 12 shows the
        // first 5 gauge children and the first 2 upgrade children.
        final int[] GAUGE =
        {
            5, 5, 5, 5, 5,  3, 3, 3,  2, 2,
            1, 5, 5, 5, 5,  5, 2, 2,  1
        };

        final int[] UPGRADE =
        {
            1, 2, 3, 4, 5,  1, 2, 3,  1, 2,
            1, 1, 2, 3, 4,  5, 1, 2,  1
        };

        int gauge = GAUGE[itemIndex];
        Widget gaugeWd = widgets.get("jak_gauge");
        // A child at position i is visible only when the count exceeds i.
        for (int i = 0; i < gaugeWd.children.size(); i++)
            gaugeWd.children.elementAt(i).visible = (gauge > i);

        int upgrade = UPGRADE[itemIndex];
        Widget upgradeWd = widgets.get("jak_upgrade");
        for (int i = 0; i < upgradeWd.children.size(); i++)
            upgradeWd.children.elementAt(i).visible = (upgrade > i);

        super.update(dt);
    }
}
