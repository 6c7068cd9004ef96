/*
 * Game-over menu: enter sets the soft keys, fills the two title texts from TextResources, centers
 * the box and enters the menu. handleButton either retries the app and restarts the state, or goes
 * back to the hub. Keys are ignored unless state is 1.
 */
package unnamed;

public final class GameOverScreen extends MenuScreen implements ActionListener
{
	
	public GameOverScreen(AppContext app)
	{
		super(app);
	}

	@Override
	public final void enter()
	{
		setSoftKeyIcon(0, 1);
		String command = "backtohub";
        // The left key is labelled retry; the right key's label and command are both backtohub.
        setSoftKeys("retry", command, command);

		Widget gameOverWidget = widgetsByName.get("GAME OVER");
        gameOverWidget.label = TextResources.text(72, null);
        gameOverWidget.redraw();

        Widget retryTextWidget = widgetsByName.get("Retry?");
        retryTextWidget.label = TextResources.text(157, null);
        retryTextWidget.redraw();

        centerBox = widgetsByName.get("centerbox");
		centerBox.center();
		
		super.enter();
	}
	
	@Override
	public final boolean handleButton(Widget widget, String command)
	{
		if (command.equals("retry"))
		{
			((GameApp) app).retry();
	        // The app's retry runs before the state restarts.
	        app.engine.getState().restart();
	        return true;
		}
		else if (command.equals("backtohub"))
		{
			backToHub();
			return true;
		}
		
		return super.handleButton(widget, command);
	}

	public final boolean handleKey(InputEvent keyEvent)
	{
		if (state != 1)
			return false;
		
		return super.handleKey(keyEvent);
	}
    
}
