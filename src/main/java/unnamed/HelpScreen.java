/*
 * Scrolling screen for the help and about text. Keys 1 and 2 set scrollDir on press and clear it
 * on release, and onTick moves the text offset while it is set; a quick release nudges the text
 * instead. onTick keeps the offset between 0 and minus the label's overflow. onAction swaps the
 * text between help and about and resets the offset. scrollDir and holdTime are shared by onKey
 * and onTick.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class HelpScreen extends MenuScreen implements ActionListener {
  // how text scrolls
  private int scrollDir; // 1 == up; -1 == down
  /**
   * Ticks since the last scroll key press, added up in onTick; a release before 500 counts as a
   * tap.
   */
  private long holdTime;
  
  //keeps track of help screen or about screen
  private int helpVisible;

  public HelpScreen(AppContext app) {
    super(app);
  }

  public void onEnter() {
    state = 0;
    scrollDir = 0;
    helpVisible = 0;
    Widget textbox = widgets.get("fnt_sml");
    textbox.label = TextResources.getText(11, null);
    widgets.get("HELP/ABOUT").label = TextResources.getText(77, null);
    textbox.textStyle.update();
    interactive = true;
    arrows = widgets.get("arrows");
    arrows.show();
    setSoftKeys(11, 2);
    setSoftKeyAction("", "back", "back");
    
    super.onEnter();
  }

  public boolean isModal() {
    // Reports the modality of whatever screen screens.peek() returns, or false when it returns
    // null.
    if (super.context.screens.peek() != null) {
      return super.context.screens.peek().isModal();
    }

    return false;
  }

  public void resetScroll() {
    scrollDir = 0;
  }

  public boolean onKey(InputEvent event) {
    if (state != 1) return false;

    if (event.key == 1 && event.action == 0) {
      scrollDir = 1;
      holdTime = 0;
    } else if (event.key == 2 && event.action == 0) {
      scrollDir = -1;
      holdTime = 0;
    } else if (
      (event.key == 1 || event.key == 2) &&
      event.action == 1
    ) {
      // A tap moves the offset by 5 units in the pressed direction.
      if (holdTime < 500) {
        Widget textbox = widgets.get("textbox");
        textbox.offset += scrollDir * 5;
      }

      scrollDir = 0;
    }

    if(((event.key == 64) || (event.key == 524288)) && (event.action == 1))
    {
      super.context.back();
      
      return true;
    }
    
    // a pressed arrow key hides its small arrow, releasing shows it again
    Widget right = widgets.get("arrow_sm_r");
    Widget left = widgets.get("arrow_sm_l");

    if (event.key == 8 && event.action == 0) {
      right.hide();
    } else if (event.key == 4 && event.action == 0) {
      left.hide();
    } else if (event.key == 8 && event.action == 1) {
      right.show();
    } else if (event.key == 4 && event.action == 1) {
      left.show();
    }

    return super.onKey(event);
  }

  public void onTick(int ticks) {
    Widget textbox = widgets.get("textbox");
    Widget textLabel = widgets.get ("fnt_sml");
    holdTime += ticks;

    // clamp to bounds
    if (
      GameEngine.fromFixed(textbox.offset) >= textbox.width - (textLabel.textWidth()) &&
      textbox.offset <= 0
    ) {
      // The step is whole tens of ticks shifted left by 8, times scrollDir: 35 ticks gives 3 << 8
      // = 768, and fewer than 10 ticks gives no movement. The step only applies while the offset
      // is inside the bounds; the clamps below pull it back in.
      textbox.offset += (scrollDir * ((ticks / 10) << 8));
    }

    if (textbox.offset > 0) {
      textbox.offset = 0;  // don't expose the gradient at the top of the screen
    }

    // scroll text back down to bottom
    if (
      textLabel.textWidth() > textbox.width &&
      GameEngine.fromFixed(textbox.offset) < textbox.width - (textLabel.textWidth())
    ) {
      // When the label is wider than the box, the lowest offset allowed is minus the overflow: a
      // label 300 wide in a box 120 wide gives -toFixed(180).
      textbox.offset = -GameEngine.toFixed(textLabel.textWidth() - textbox.width);
    }

    super.onTick(ticks);
  }

  public boolean onAction(Widget widget, String action) {
    if (action.equals("toggle helpabout")) {
      //toggle help screen
      helpVisible = 1 - helpVisible;

      Widget helpText = widgets.get("fnt_sml");
      Widget titleText = widgets.get("HELP/ABOUT");//header text
      helpText.label = null;
      System.gc();//frees the old text before the new one is loaded
      helpText.label = TextResources.getText(
        helpVisible == 0? 11: 5,
        null
      );
      titleText.label = TextResources.getText(
        helpVisible == 0? 77: 16,
        null
      );
      
      if (helpVisible == 1)
      {
          //appending version number to the about text
          String version = SDKMIDlet.a("MIDlet-Version");
          helpText.label = helpText.label.concat(new TextLabel(version));
      }
      
      Widget textbox = widgets.get("textbox");
      // The new text starts at the top.
      textbox.offset = 0;
      textbox.update();
      return true;
    }

    return super.onAction(widget, action);
  }

  public void updateScrollbar(Widget w, int left) {
    w.prepare();

    // cheesy scrollbar
    int track = w.viewWidth();
    // Bar length is the view's share of the track: a view of 100 and content of 400 give 100 * 100
    // / 400 = 25.
    int barWidth = (w.viewWidth() * track / w.contentWidth);
    int range = w.contentWidth - w.viewWidth();
    // The bar moves along the free track in proportion to the scroll: with a range of 300 and 150
    // scrolled, barX = left + 75 * 150 / 300 = left + 37.
    int barX = left + (track - barWidth) * -GameEngine.fromFixed(w.offset) / range;
    Widget bar = widgets.get("fillrect");

    // The bar's x only follows the scroll while state is 1; its width is set in every state.
    if (state == 1) {
      bar.x = (short) barX;
    }

    bar.width = (short) barWidth;
  }
}
