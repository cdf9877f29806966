import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The main in-game canvas screen.
 * Receives key and visibility callbacks and forwards them to Game and the Application.
 */
public final class GameScreen extends FullCanvas {

   public Application app;
   public Game        game;

   public int     screenWidth;
   public int     screenHeight;
   public boolean needsResume;

   public boolean threadPending = true;
   
   public boolean wasHidden = false;

    public GameScreen(Application app) {
        this.app = app;
        screenWidth  = getWidth();
        screenHeight = getHeight();
        game = new Game(app);
        needsResume = true;
    }

    public final void paint(Graphics g) {
        game.render(g);
    }

    public final void keyPressed(int keyCode) {
        // Soft key codes are routed to the application's commands
        if (keyCode == -7 || keyCode == -5) {
            Application.instance.commandAction(Application.instance.helpCommand, this);
            return;
        }
        if (keyCode == -6) {
            Application.instance.commandAction(Application.instance.pauseCommand, this);
            return;
        }
        game.onKeyDown(keyCode);
    }

    public final void keyReleased(int keyCode) {
        game.onKeyUp(keyCode);
    }
	
    public final void endGame() {
        // Marks the game finished and records the score; the name used is decided inside Game.
        game.finished = true;
		app.controller.setOpen(true);
        game.saveScore();
    }

    public final void suspendGame(boolean deactivate) {
        app.controller.setOpen(false);
		 // Only the next statement is guarded; needsResume and the cache clear always run.
		 if(deactivate)
      
		app.gameActive = false;
        // Pauses only when running; needsResume stops a second pause and triggers a resume in
        // showGame.
        if (!needsResume) {
            needsResume = true;
            game.pause();
        }
        ImageCache.clearCache();
    }
	
	public final void showGame() {
        ImageCache.clearCache();
        app.gameActive = true;
		wasHidden = false;
        app.display.setCurrent(this);
        // The game thread is started once for this screen's lifetime.
        if (threadPending) {
            threadPending = false;
            new Thread(game).start();
        }
        if (needsResume) {
            needsResume = false;
            game.resume();
        }
        repaint();
        serviceRepaints();
		
		app.controller.setOpen(true);
    }

public final void hideNotify() {
        ImageCache.clearCache();
		app.controller.setOpen(false);
        Game.skipUpdate = true;
        game.resetInput();
        wasHidden = true;
    }

    public final void showNotify() {
		// After a hide during active play, the main menu is shown instead of resuming straight
		// into the game.
		if (wasHidden && app.gameActive) {
			wasHidden = false;
			app.mainMenu.selected = 0;
			app.display.setCurrent(app.mainMenu);
		} else {
			// Reloads the cache that hideNotify cleared, using the current level's frame group.
			ImageCache.preloadFrames(game.level);
			Game.skipUpdate = false;
			game.resetInput();
			app.controller.setOpen(true);
        }

    }

}
