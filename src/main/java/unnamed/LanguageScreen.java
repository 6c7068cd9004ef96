package unnamed;

/**
 * Language picker, always modal. When it opens before any language has been set, back is not
 * allowed and choosing a language goes on to the front end.
 */
public final class LanguageScreen extends MenuScreen implements ActionListener {
  private boolean popOnExit;

  public LanguageScreen(AppContext app) {
    super(app);
    interactive = true;
  }

  public boolean isModal() {
    return true;
  }

  public void onEnter() {
    if (arrows != null) arrows.hide();

    Widget w = widgets.get("Polski");
    w.label = TextResources.getText(275, null);
    w = widgets.get("Pycck$");
    w.label = TextResources.getText(276, null);
    //header text
    w = widgets.get("LANGUAGE");
    w.label = TextResources.getText(84, null);

    arrows = widgets.get("btn_polish");
    arrows.show();

    // popOnExit is true once a language has been chosen (getLanguage() is 1 only before that); it
    // turns on back and return-by-pop.
    if (context.game.getLanguage() != 1) {
      popOnExit = true;
      setSoftKeys(11, 2);
      setSoftKeyAction("none", "back", "back");
    } else {
      popOnExit = false;
      setSoftKeys(11, 11);
      setSoftKeyAction("none", "none", "none");
    }

    super.onEnter();
  }

  public void onTick(int ticks) {
    super.onTick(ticks);
  }

  public boolean onKey(InputEvent event) {
    if (state != 1) return false;

    boolean res = super.onKey(event);

    if (
      !res &&
      (event.key == 64 || event.key == 524288) &&
      event.action == 1 && popOnExit
    ) {
      context.back();
      res = true;
    }

    return res;
  }

  public boolean onAction(Widget widget, String action) {
    if (action.startsWith("setlang")) {
      // An action ending in "russian" gives language 1; any other "setlang" action gives 0.
      int lang = action.endsWith("russian")? 1: 0;
      TextResources.setLanguage(lang);
      context.game.saveData.language = lang;
      context.game.saveData.save();
      // Entering again redraws the labels in the new language, which also sets popOnExit again
      // from the language just saved.
      onEnter();       // force labels to update

      if (arrows != null) {
        arrows.hide();
      }

      if (!popOnExit) {
        context.game.saveData.save();
        context.pendingScreen = null;
        context.goTo("frontend");
      } else {
        context.back();
      }

      return true;
    }

    return super.onAction(widget, action);
  }
}
