/*
 * Plays the story sequence chosen by the game state's storyStage. enter builds a list of
 * StoryFrame entries for that stage, shows the first one and hands the index and list to the state
 * through setFrames. Each advance step moves frameIndex forward and puts the frame's text in the
 * top, bottom or narrator box; the top and bottom boxes also pick a picture. Advance keys and the
 * update command first ask the state's tryAdvance and step locally only when it declines and
 * frames remain. The fast-forward keys and the fastforward command pass the index to fastForward
 * instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen extends MenuScreen implements ActionListener
{

	/**
	 * enter builds pendingFrames, then points frames at the same Vector, so both names refer to
	 * one list.
	 */
	private Vector pendingFrames;
	
	private Vector frames;

    /**
     * Index of the frame on screen; enter sets it to -1 so that the first advanceFrame shows
     * element 0.
     */
    private int frameIndex;
	
    public StoryScreen(AppContext app)
    {
        super(app);
    }

    @Override
    public final void enter()
    {
        setSoftKeyIcon(4, 10);

        String command = "fastforward";
        // The left key is labelled update; the right key's label and command are both fastforward.
        setSoftKeys("update", command, command);
        
        frameIndex = -1;
        
        pendingFrames = new Vector();
        // Stages without a case, such as 5, leave the list empty.
        switch (app.engine.getState().storyStage)
        {
        case 0:
            pendingFrames.addElement(new StoryFrame(43));
            pendingFrames.addElement(new StoryFrame(3, 86, 0));
            pendingFrames.addElement(new StoryFrame(0, 119, 1));
            break;

        case 1:
            pendingFrames.addElement(new StoryFrame(0, 167, 1));
            break;

        case 2:
            pendingFrames.addElement(new StoryFrame(3, 87, 0));
            pendingFrames.addElement(new StoryFrame(0, 122, 1));
            pendingFrames.addElement(new StoryFrame(0, 123, 1));
            break;

        case 3:
            pendingFrames.addElement(new StoryFrame(44));
            break;

        case 4:
            pendingFrames.addElement(new StoryFrame(0, 124, 1));
            pendingFrames.addElement(new StoryFrame(6, 176, 0));
            break;

        case 6:
            pendingFrames.addElement(new StoryFrame(103));
            pendingFrames.addElement(new StoryFrame(0, 125, 0));
            pendingFrames.addElement(new StoryFrame(0, 126, 0));
            pendingFrames.addElement(new StoryFrame(1, 30, 1));
            break;

        case 7:
            pendingFrames.addElement(new StoryFrame(105));
            break;

        case 8:
            pendingFrames.addElement(new StoryFrame(0, 127, 1, 3));
            pendingFrames.addElement(new StoryFrame(3, 88, 0));
            pendingFrames.addElement(new StoryFrame(0, 128, 1));
            pendingFrames.addElement(new StoryFrame(104));
            pendingFrames.addElement(new StoryFrame(5, 168, 0));
            pendingFrames.addElement(new StoryFrame(0, 109, 1));
            break;

        case 9:
            pendingFrames.addElement(new StoryFrame(22));
            pendingFrames.addElement(new StoryFrame(2, 158, 0));
            pendingFrames.addElement(new StoryFrame(5, 169, 1));
            pendingFrames.addElement(new StoryFrame(2, 159, 0));
            pendingFrames.addElement(new StoryFrame(1, 30, 1));
            pendingFrames.addElement(new StoryFrame(21));
            break;

        case 10:
            pendingFrames.addElement(new StoryFrame(2, 160, 0));
            break;

        case 11:
            pendingFrames.addElement(new StoryFrame(0, 110, 1));
            pendingFrames.addElement(new StoryFrame(4, 80, 0));
            pendingFrames.addElement(new StoryFrame(23));
            pendingFrames.addElement(new StoryFrame(4, 81, 0));
            pendingFrames.addElement(new StoryFrame(0, 111, 1));
            pendingFrames.addElement(new StoryFrame(5, 170, 0));
            break;

        case 12:
            pendingFrames.addElement(new StoryFrame(62));
            pendingFrames.addElement(new StoryFrame(0, 112, 1));
            pendingFrames.addElement(new StoryFrame(3, 89, 0));
            break;

        case 13:
            pendingFrames.addElement(new StoryFrame(63));
            break;

        case 14:
            pendingFrames.addElement(new StoryFrame(64));
            break;

        case 15:
            pendingFrames.addElement(new StoryFrame(0, 113, 1));
            pendingFrames.addElement(new StoryFrame(5, 171, 0, 1));
            pendingFrames.addElement(new StoryFrame(5, 172, 0, 2));
            break;

        case 17:
            pendingFrames.addElement(new StoryFrame(47));
            pendingFrames.addElement(new StoryFrame(0, 115, 0));
            pendingFrames.addElement(new StoryFrame(2, 161, 1));
            pendingFrames.addElement(new StoryFrame(3, 90, 0));
            pendingFrames.addElement(new StoryFrame(1, 30, 1));
            break;

        case 18:
            pendingFrames.addElement(new StoryFrame(48));
            break;

        case 19:
            pendingFrames.addElement(new StoryFrame(49));
            break;

        case 20:
            pendingFrames.addElement(new StoryFrame(6, 177, 0));
            pendingFrames.addElement(new StoryFrame(0, 116, 1));
            break;

        case 23:
            pendingFrames.addElement(new StoryFrame(50));
            break;

        case 24:
            pendingFrames.addElement(new StoryFrame(0, 118, 1, 1));
            pendingFrames.addElement(new StoryFrame(5, 175, 0, 1));
            break;

        case 25:
            pendingFrames.addElement(new StoryFrame(7, 96, 0, 1));
            break;

        case 28:
            pendingFrames.addElement(new StoryFrame(0, 121, 1));
            pendingFrames.addElement(new StoryFrame(0, 129, 1, 3));
            pendingFrames.addElement(new StoryFrame(226));
            break;

        default:
            break;
        }

		frames = pendingFrames;
        advanceFrame();

		// Runs after the first advanceFrame, so the state receives index 0 along with the list.
		app.engine.getState().setFrames(frameIndex, frames);
    }

    @Override
    public final boolean handleKey(InputEvent keyEvent)
    {
    	if (state != 1)
    		return false;
    	
        // Only keyCodes 32, 16, 64 and 524288 with action 1 are handled here. 64 and 524288
        // fast-forward; 32 and 16 try the state's advance first, and otherwise step to the next
        // frame if one remains. Whenever nothing returns true, the event still goes to the
        // superclass.
        if ((keyEvent.keyCode == 32
        		|| keyEvent.keyCode == 16
            || keyEvent.keyCode == 64
            || keyEvent.keyCode == 524288) && keyEvent.action == 1)
        {
            if (keyEvent.keyCode == 64 || keyEvent.keyCode == 524288)
            {
                app.engine.getState().fastForward(frameIndex);
            	return true;
            }
            else if (app.engine.getState().tryAdvance(frameIndex, frames))
            	return true;
            else if (frameIndex != frames.size() - 1)
                advanceFrame();
        }
    	
        return super.handleKey(keyEvent);
    }

    public final boolean handleButton(Widget widget, String command)
    {
    	if (command.equals("update"))
    	{
    		// Mirrors the advance keys; after a local step the command is still passed to the
    		// superclass.
    		if (app.engine.getState().tryAdvance(frameIndex, frames))
    			return true;
    		else if (frameIndex < frames.size() - 1)
    			advanceFrame();
    	}
		else if (command.equals("fastforward"))
		{
			app.engine.getState().fastForward(frameIndex);
			return true;
		}
		
		return super.handleButton(widget, command);
    }
    
    private void advanceFrame()
    {
        frameIndex++;

        StoryFrame frame = (StoryFrame) frames.elementAt(frameIndex);

        Widget bottomBox = widgetsByName.get("bottom_box");
        Widget topBox = widgetsByName.get("top_box");
        Widget narratorBox = widgetsByName.get("narrator_box");

        Widget textBox;
        
        // box 0 uses the top box, 1 the bottom box and any other value the narrator box, which
        // gets no picture. Each box is shown or hidden only when its visibility has to change.
        if (frame.box == 0)
        {
            if (!topBox.visible) topBox.show();
            if (bottomBox.visible) bottomBox.hide();
            if (narratorBox.visible) narratorBox.hide();
            textBox = topBox;
            showPicture(topBox, frame.picture);
        }
        else if (frame.box == 1)
        {
            if (topBox.visible) topBox.hide();
            if (!bottomBox.visible) bottomBox.show();
            if (narratorBox.visible) narratorBox.hide();
            textBox = bottomBox;
            showPicture(bottomBox, frame.picture);
        }
        else
        {
            if (topBox.visible) topBox.hide();
            if (bottomBox.visible) bottomBox.hide();
            if (!narratorBox.visible) narratorBox.show();
            textBox = narratorBox;
        }
        
        // The text goes into the fnt_sml child of the box's text child, both looked up through
        // childMap.
        Widget text = textBox.childMap.get("text");
        Widget line = text.childMap.get("fnt_sml");

        line.label = TextResources.text(frame.textId, null);
        line.redraw();
    }

    @Override
    public final void update(int time)
    {
        super.update(time);
    }
    
    private static void showPicture(Widget parent, int index)
    {
        // Only the child at index becomes visible. An index outside the range hides every picture,
        // and a parent with no pictures group is left untouched.
        if (parent.childMap.containsKey("pictures"))
        {
            Vector children = parent.childMap.get("pictures").children;
            for (int i = 0; i < children.size(); i++)
            {
                Widget c = (Widget) children.elementAt(i);
                c.visible = (i == index);
            }
        }
    }
    
    public final void refresh()
    {
        reset();
    }
    
    @Override
    public final void render(Graphics g, int offsetX, int offsetY, int anchor)
    {
        // In stage 11, and in stage 8 from index 3 on, the whole app area is filled with black
        // before the widgets draw over it.
        if (app.engine.getState().storyStage == 11 || (app.engine.getState().storyStage == 8 && frameIndex >= 3))
        {
            g.setColor(0);
            g.fillRect(0, 0, app.width, app.height);
        }
        super.render(g, offsetX, offsetY, anchor);
    }

}
