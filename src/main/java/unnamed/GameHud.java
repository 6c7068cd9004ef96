/*
 * Drives the in-game HUD screen. enter runs its setup once per instance: it looks up the bar
 * widgets by name, records their full sizes and builds three flash animators that share one
 * sprite. update then runs each tick and turns touch-area presses into a key mask for the engine.
 * It also sets the energon digit frames and moves the life, deep-cover and boss bars toward values
 * scaled from the game state. The life and deep-cover bars grow by one unit per call but drop at
 * once; life-fill stays hidden for 250 units of time after a life drop, through fillCounter and
 * addFillTime. showTutorial and hideTutorial swap the soft keys and share the static
 * tutorialActive flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameHud extends MenuScreen implements ActionListener
{
	
	/**
	 * Game state captured at construction. enter registers this HUD on it as hud, and showTutorial
	 * picks its message table from it; most other methods fetch the state from the engine each
	 * time instead.
	 */
	private GameState gameState;

    /**
     * Full width of life-bar-mask, read once in enter; hp values are scaled into the range
     * 0..maxLife.
     */
    private int maxLife;

    /**
     * Full depth of deepcover-mask and full width of boss_fill_mask, read once in enter; energy
     * 40000 and full boss hp scale to these values.
     */
    private int maxDeep;
    private int maxBoss;

    /**
     * Life target width from the previous updateLifeBar call. It starts at 0, which keeps the life
     * mask hidden until a call has seen positive hp, and addFillTime snaps the mask width to it
     * when life-fill reappears.
     */
    private int lastLife;

    /**
     * Time added since the last life drop; addFillTime keeps life-fill visible only while this is
     * at least 250.
     */
    private int fillCounter;
    private Widget engBar;
    private Widget engSquare;
    private Widget lifeFill;
    private Widget lifeSpark;
    private Widget deepFill;
    /**
     * Each flash animator is attached to the same sprite in enter, started by its flash method and
     * drawn by render only while running.
     */
    private Animator energonFlash;

    private Animator healthFlash;

    private Animator deepFlash;

    /**
     * Set at the end of enter, so a later enter on the same instance returns before any setup, and
     * also before super.enter.
     */
    private boolean initialized = false;

    /**
     * Static, so it is shared by every GameHud; showTutorial sets it and hideTutorial clears it.
     */
    public static boolean tutorialActive = false;

    static 
    {
    	GameEngine.playCue(40);
    }

    public GameHud(AppContext app)
    {
    	super(app);
        gameState = app.engine.getState();
    }

    public final void enter()
    {
    	if (initialized)
    		return;
    	
    	if (app.engine.getState().hasTutorial)
    	{
    		// reset the press state of all widgets but the tutorial box and boss bar
	    	for (int i = 0; i < widgetList.length; i++)
	    	{
	    		Widget widget = widgetList[i];
	    		if (widget.name.equals("tutorial_box") ||
		    		widget.name.equals("boss_bar"))
	    				continue;

	    		// clearPressed recurses, so the whole subtree under each remaining widget loses
	    		// its press state.
	    		clearPressed(widget);
	    	} 
    	}
        // Preset to the threshold. Together with hiding life-fill and calling addFillTime(1000)
        // below, this makes life-fill visible when enter ends, with the life mask width set to the
        // lastLife just computed.
        fillCounter = 250;

        // init widgets
        maxLife = widgetsByName.get("life-bar-mask").width;
        // These full sizes must be read before the bar updates below, which scale against them and
        // then change the mask sizes; enter returns early on later calls, so they are read only
        // once.
        maxDeep = widgetsByName.get("deepcover-mask").depth;
        maxBoss = widgetsByName.get("boss_fill_mask").width;

        gameState.hud = this;

        engBar = widgetsByName.get("eng-bar");
        engSquare = widgetsByName.get("eng-square");
        lifeFill = widgetsByName.get("life-fill");
        lifeSpark = widgetsByName.get("life-spark");
        deepFill = widgetsByName.get("deep-fill");

        // init menu
        setSoftKeyIcon(6, 7);

        if (widgetsByName.containsKey("warning_arrow_left"))
        	widgetsByName.get("warning_arrow_left").anchor = 2;

        // One sprite with a health_lightning frame serves all three animators, which differ only
        // in the first argument their start calls pass (0, 1 or 2).
        Sprite sprite = new Sprite(133);
        sprite.add("health_lightning", new Frame(134, 135));
        energonFlash = new Animator();
        energonFlash.attach(GameData.FLASH_SLOT, sprite);
        healthFlash = new Animator();
        healthFlash.attach(GameData.FLASH_SLOT, sprite);
        deepFlash = new Animator();
        deepFlash.attach(GameData.FLASH_SLOT, sprite);

        Widget key_left = widgetsByName.get("vkey_left");
        Widget key_right = widgetsByName.get("vkey_right");
        Widget key_down = widgetsByName.get("vkey_down");

        key_left.frame = 1;
        key_right.frame = 3;
        key_down.frame = 2;

        Widget dpad_tr = widgetsByName.get("dpad_holder_tr");
        Widget dpad_bl = widgetsByName.get("dpad_holder_bl");
        Widget dpad_br = widgetsByName.get("dpad_holder_br");
        dpad_tr.anchor = 5;
        dpad_br.anchor = 3;
        dpad_bl.anchor = 6;

        // The left soft key gets an empty label, and the right soft key shows and sends pause;
        // hideTutorial restores the same pair.
        String command = "pause";
        setSoftKeys("", command, command);

        // refresh hud
        updateDeepCover();
        updateLifeBar();
        // Hiding life-fill sends addFillTime through its reveal branch, which sets the life mask
        // width straight to lastLife rather than growing it one step at a time.
        widgetsByName.get("life-fill").visible = false;
        addFillTime(1000);
        
        initialized = true;
        
        super.enter();
    }
    
    public final void resume()
    {
        // Empties the engine input on resume; update builds a new mask from the touch areas on its
        // next tick.
        app.engine.setInput(0);
    }

    @Override
    public final boolean handleButton(Widget widget, String command)
    {
    	// Both tutorial commands call nextTutorial, and pause empties the input before pausing;
    	// every command, handled here or not, is then passed to the superclass.
    	if (command.equals("advance_tutorial"))
    		app.engine.getState().nextTutorial();
    	else if (command.equals("dismiss_tutorial"))
    		app.engine.getState().nextTutorial();
    	else if (command.equals("pause"))
	    {
	        app.engine.setInput(0);
	        app.engine.getState().pause();
	    }
    	return super.handleButton(widget, command);
    }
    
    private static void playFlash(Widget widget)
    {
    	// A null widget is ignored. Otherwise the timer is set to 100, and the flash plays with
    	// (0, 1) unless the widget is gone.
    	if (widget == null)
    		return;

    	widget.timer = 100;
		if (!widget.gone)
			widget.play(0, 1);
    }

    private static void playFlashIfFull(Widget widget)
    {
    	if (widget == null || widget.gone)
    		return;

    	// Plays with (1, 1) only when the widget rests on its last frame; update calls this each
    	// tick for the five bar widgets.
    	if (widget.frame == widget.frameCount - 1)
    		widget.play(1, 1);
    }

    @Override
    public final void render(Graphics g, int offX, int offY, int anch)
    {
        // Draws nothing at all while the state's lockCount is nonzero.
        if (app.engine.getState().lockCount != 0)
        	return;

        super.render(g, offX, offY, anch);

        // The flashes draw after the widgets at the origin with anchor 20 (Graphics.TOP |
        // Graphics.LEFT), in the order health, deep, energon, so energon ends on top.
        if (healthFlash.running)
            healthFlash.render(g, 0, 0, 20);

        if (deepFlash.running)
            deepFlash.render(g, 0, 0, 20);

        if (energonFlash.running)
            energonFlash.render(g, 0, 0, 20);
    }

    public final void update(int time)
    {
        // Builds this tick's mask from the touch areas. A diagonal area sets both of its direction
        // bits, so upleft gives 1 | 4 = 5. The left soft key and fire share 0x20, the right soft
        // key sets 0x40 and ok sets 0x10.
        int keyMask = 0;

        // update virtual keyboard
        Widget touchUp = widgetsByName.get("up_touch_area");
        Widget touchDown = widgetsByName.get("down_touch_area");
        Widget touchLeft = widgetsByName.get("left_touch_area");
        Widget touchRight = widgetsByName.get("right_touch_area");
        Widget touchUpLeft = widgetsByName.get("upleft_touch_area");
        Widget touchUpRight = widgetsByName.get("upright_touch_area");
        Widget touchDownLeft = widgetsByName.get("downleft_touch_area");
        Widget touchDownRight = widgetsByName.get("downright_touch_area");
        Widget touchRsk = widgetsByName.get("vkey_rsk");
        Widget touchLsk = widgetsByName.get("vkey_lsk");
        Widget touchOk = widgetsByName.get("vkey_ok");
        Widget touchFire = widgetsByName.get("vkey_fire");

        // check touch
        if (touchUp.pressed || touchUpLeft.pressed || touchUpRight.pressed)
        {
            keyMask |= 1;
            System.out.println("up");
        }
        if (touchDown.pressed || touchDownLeft.pressed || touchDownRight.pressed)
        {
            keyMask |= 2;
            System.out.println("down");
        }
        if (touchLeft.pressed || touchUpLeft.pressed || touchDownLeft.pressed)
        {
            keyMask |= 4;
            System.out.println("left");
        }
        if (touchRight.pressed || touchUpRight.pressed || touchDownRight.pressed)
        {
            keyMask |= 8;
            System.out.println("right");
        }

        // check rsk
        if (touchRsk.pressed)
        {
            keyMask |= 0x40;
            System.out.println("rsk");
        }

        if (touchLsk.pressed || touchFire.pressed)
        {
            keyMask |= 0x20;
            System.out.println("fire");
        }

        if (touchOk.pressed)
        {
            keyMask |= 0x10;
            System.out.println("ok");
        }

        // The mask replaces the engine input every tick, so releasing every area sends 0.
        app.engine.setInput(keyMask);

        // update keys
        Widget key_up = widgetsByName.get("vkey_up");
        Widget key_down = widgetsByName.get("vkey_down");
        Widget key_left = widgetsByName.get("vkey_left");
        Widget key_right = widgetsByName.get("vkey_right");

        // Each arrow widget shows pic 1 while GameEngine.isKeyDown reports its direction bit, and
        // pic 0 otherwise.
        key_up.pic = GameEngine.isKeyDown(1) ? (short) 1 : (short) 0;
        key_down.pic = GameEngine.isKeyDown(2) ? (short) 1 : (short) 0;
        key_left.pic = GameEngine.isKeyDown(4) ? (short) 1 : (short) 0;
        key_right.pic = GameEngine.isKeyDown(8) ? (short) 1 : (short) 0;

        // update deep cover
        int deepLevel = maxDeep * app.engine.getState().player().energy / 40000;

        // deepLevel scales energy so that 40000 reaches maxDeep; with maxDeep 60, energy 20000
        // gives 30. The flash fires only at the full value and only while deepFill is still on
        // frame 0.
        if (deepLevel == maxDeep && !deepFill.gone && deepFill.frame == 0)
        	playFlash(deepFill);

        // update energon
        int energon = app.engine.activeState.energonCount;
        Widget ones = widgetsByName.get("eng_ones");
        Widget tens = widgetsByName.get("eng_tens");
        Widget hundreds = widgetsByName.get("eng_hundreds");
        // Three digit widgets show energonCount. Frame 10 takes the place of a zero digit that has
        // a higher nonzero place value. For example, 105 shows hundreds 1, tens 10, ones 5, and
        // 100 shows 1, 10, 10.
        ones.frame = (short) (energon % 10);
        tens.frame = (short) ((energon / 10) % 10);
        hundreds.frame = (short) ((energon / 100) % 10);
        if (ones.frame == 0 && energon >= 10)
        	ones.frame = 10;
        if (tens.frame == 0 && energon >= 100)
        	tens.frame = 10;
        // Counts of 1000 or more show no thousands digit; 1050 shows hundreds 10, tens 5 and ones
        // 10.
        if (hundreds.frame == 0 && energon >= 1000)
        	hundreds.frame = 10;
        
        // update life
        updateLifeBar();
        
        // update deep cover
        updateDeepCover();
        
        // update the boss bar
        GameState currentState = app.engine.getState();
        // The boss bar is handled only for states that are not skippable, which this code treats
        // as a LevelScene, and only while the screen state is 1.
        if (!currentState.isSkippable())
        {
        	LevelScene scene = (LevelScene) currentState;
			if (state == 1)
			{
				Widget bossBar = widgetsByName.get("boss_bar");
				// show and hide are called only when the visibility has to change.
				if (!bossBar.visible && scene.bossActive)
				{
			    	bossBar.show();
			    }
				else if (bossBar.visible && !scene.bossActive)
				{
					bossBar.hide();
				}
				
				if (scene.bossActive)
				{
					Widget fill = widgetsByName.get("boss_fill_mask");
					Widget drainMask = widgetsByName.get("boss_fill_drain_mask");
					Widget top = fill.children.elementAt(0);
					// The width scales boss hp to maxBoss; with maxBoss 100, hp 30 of 200 gives
					// 15. If hp is still positive but the width rounds to 0, both the width and
					// drainLevel are forced to 2, so a live boss keeps a visible bar.
					int widthTarget = maxBoss * scene.boss.hp / scene.boss.maxHp;
					if (scene.boss.hp > 0 && widthTarget == 0)
						widthTarget = scene.boss.drainLevel = 2;
					
					drainMask.visible = widthTarget > 0;
					top.visible = widthTarget > 0;
					fill.width = (short) widthTarget;
					
					// drainLevel trails the fill. While it is wider than the new width it shrinks
					// by one per tick, and otherwise it snaps to the width, so a hit leaves a
					// drain strip that shortens on each update.
					if (scene.boss.drainLevel > widthTarget)
						scene.boss.drainLevel--;
					else
						scene.boss.drainLevel = widthTarget;
					
					drainMask.width = (short) scene.boss.drainLevel;
					
					// The first child of the fill mask gets x equal to the fill width, placing it
					// at the fill's end.
					top.x = (short) widthTarget;
				}
			}
        }
        
        // Advances the timer that hides life-fill after a life drop.
        addFillTime(time);
		
        playFlashIfFull(engBar);
        playFlashIfFull(engSquare);
        playFlashIfFull(lifeFill);
        playFlashIfFull(lifeSpark);
        playFlashIfFull(deepFill);

		// Advances the three flash animators by the elapsed time.
		healthFlash.play(time, 0);
		deepFlash.play(time, 0);
		energonFlash.play(time, 0);
        
        super.update(time);
    }

    private void updateLifeBar()
    {
        GameState gameState = app.engine.getState();

        Widget mask = widgetsByName.get("life-bar-mask");

        Widget lifeBar = widgetsByName.get("life-bar");

        // life-bar moves down from baseY in proportion to missing life; with maxLife 50 at half
        // life, y is baseY - 50 + 25 + 1 = baseY - 24.
        lifeBar.y = (short) (lifeBar.baseY - maxLife + (maxLife * gameState.life()) / gameState.maxLife() + 1);

        int targetLife = maxLife * gameState.player().hp / gameState.maxLife();

        // The mask is shown only when the previous call's target was positive.
        mask.visible = (lastLife > 0);

        // Growth is animated at 1 pixel per call. A drop does not shrink the mask here. It resets
        // fillCounter instead, which hides life-fill until addFillTime has added 250 of time again.
        if (targetLife > mask.width)
        {
            mask.width++;
        }
        else if (targetLife < lastLife)
        {
        	fillCounter = 0;
        	widgetsByName.get("life-fill").visible = false;
        }

        lastLife = targetLife;

        mask.redraw();
    }
    
    public final void refreshLife()
    {
        GameState gameState = app.engine.getState();

        Widget mask = widgetsByName.get("life-bar-mask");
        // Sets the mask width straight to the hp-scaled value, with no one-step growth, and leaves
        // lastLife and fillCounter unchanged.
        mask.width = (short) (maxLife * gameState.player().hp / gameState.maxLife());
    }

    private void updateDeepCover()
    {
        GameState gameState = app.engine.getState();

        Widget mask = widgetsByName.get("deepcover-mask");
        // target uses the same scaling as deepLevel in update. Visibility uses the unclamped
        // target, but the depth never goes below 4, so energy 0 hides the mask while it keeps
        // depth 4.
        int target = maxDeep * gameState.player().energy / 40000;

        mask.visible = target > 0;
        if (target < 4)
        	target = 4;

        // Growth is one unit per call, while an equal or smaller target is taken at once; from
        // depth 30, a target of 10 jumps straight to 10.
        if (target > mask.depth)
        {
            mask.depth++;
        }
        else
        {
            mask.depth = (short) target;
        }
        // The first child's initialDepth follows the mask depth after every call.
        Widget deepCover = mask.children.elementAt(0);
        deepCover.initialDepth = mask.depth;
    }

    public final boolean handleKey(InputEvent keyEvent)
    {
        return super.handleKey(keyEvent);
    }

    public final void flashHealth()
    {
        healthFlash.start(0, 1, -1);

        playFlash(lifeFill);
        playFlash(lifeSpark);
    }

    public final void flashDeep()
    {
        deepFlash.start(1, 1, -1);

        playFlash(deepFill);
    }

    public final void flashEnergon()
    {
        energonFlash.start(2, 1, -1);

        playFlash(engBar);
        playFlash(engSquare);
    }

    public final void showTutorial(int num)
    {
    	tutorialActive = true;
    	
    	// abort input
    	app.engine.setInput(0);
    	
        // Skippable states use the five-entry arrowIds table and all others the six-entry infoIds
        // table, so num must be below the length of the chosen table.
        int[] arrowIds = new int[]
        {
        	229, 232, 235, 239, 237
        };

        int[] infoIds = new int[]
        {
        	134, 137, 140, 143, 145, 147
        };

        int[] tutorialMessages;
        if (gameState.isSkippable())
        	tutorialMessages = arrowIds;
        else
        	tutorialMessages = infoIds;

        Widget textBox = widgetsByName.get("tutorial_box");
        Widget text = widgetsByName.get("tutorial_text");
        text.label = TextResources.text(tutorialMessages[num], null);
        text.redraw();

        showWarningBox(textBox);
        
        // The soft key icons and actions change while the tutorial shows. hideTutorial restores
        // icons 6 and 7 and the pause key.
        setSoftKeyIcon(4, 11);

        String action = "advance_tutorial";
        
        // The left key's label becomes advance_tutorial. The empty right label disables the right
        // key and hides its label, while command becomes dismiss_tutorial.
        setSoftKeys(action, "", "dismiss_tutorial");
    }

    public final void hideTutorial()
    {
    	tutorialActive = false;

        hide(widgetsByName.get("tutorial_box"));

        setSoftKeyIcon(6, 7);

        String action = "pause";
        setSoftKeys("", action, action);
    }

	public final void refresh()
	{
		reset();
	}

	public final void showWarning(int dir)
	{
		// Layouts without warning_sign are left unchanged.
		if (!widgetsByName.containsKey("warning_sign"))
			return;

		Widget left = widgetsByName.get("warning_arrow_left");
		Widget right = widgetsByName.get("warning_arrow_right");
		Widget exclaim = widgetsByName.get("warning_exclaim");
		Widget backer = widgetsByName.get("warning_backer");

		// dir 3 shows the left arrow, 2 the right arrow and 1 the exclamation; any nonzero dir
		// shows the backer, and 0 hides all four.
		left.visible = (dir == 3);
		right.visible = (dir == 2);
		exclaim.visible = (dir == 1);
		backer.visible = (dir != 0);
	}
	
	private void clearPressed(Widget widget)
	{
		// Zeroes pressState on this widget and, recursively, on every descendant.
		widget.pressState = 0;
		for (int i = 0; i < widget.children.size(); i++)
			clearPressed(widget.children.elementAt(i));
	}
	
	private void addFillTime(int time)
	{
		// life-fill is visible exactly while fillCounter is at least 250. Only on the change from
		// hidden to visible is the life mask width set to lastLife, so after a drop the bar
		// shrinks once 250 units of time have been added.
		fillCounter += time;

		Widget fill = widgetsByName.get("life-fill");
        if (!fill.visible)
        {
        	fill.visible = (fillCounter >= 250);
        	if (fill.visible)
        	{
		        Widget mask = widgetsByName.get("life-bar-mask");
		        mask.width = (short) lastLife;
        	}
        }
        else
        	fill.visible = fillCounter >= 250;
	}

    final void setSoftKeys(String labelLsk, String labelRsk, String commandRsk)
    {
        Widget lsk = widgetsByName.get("vkey_lsk");
        Widget rsk = widgetsByName.get("vkey_rsk");
        // The right key is enabled, and its label shown, only when its label is not empty.
        // commandRsk goes into command, and the left key's command is not changed here.
        lsk.label = new TextLabel(labelLsk);
        rsk.label = new TextLabel(labelRsk);
        rsk.enabled = !labelRsk.equals("");
        rsk.labelShown = rsk.enabled;
        command = commandRsk;
    }

    public final boolean handleTouch(TouchEvent event)
    {
    	// Returns false only when state is 1 and the superclass did not handle the touch; in any
    	// other state the touch is reported as handled without being passed on.
    	if (state == 1 && !super.handleTouch(event))
    		return false;

    	return true;
    }

}
